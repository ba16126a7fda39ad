package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.QrcodeEccLevel;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: how a barcode is printed
 * (position in dots, rotation, where its text goes, bar height in dots, narrow bar width in dots,
 * and for a QR code its module size in dots and error correction level).
 */
public class BarcodeSetting {
    private BarcodeStringPosition barcodeStringPosition;
    private Position position;
    private PrintRotation printRotation;
    private int heightInDot;
    private int barcodeWidth;
    private int qrcodeDotSize;
    private QrcodeEccLevel qrcodeEccLevel;

    public BarcodeStringPosition getBarcodeStringPosition() {
        return barcodeStringPosition;
    }

    public void setBarcodeStringPosition(BarcodeStringPosition barcodeStringPosition) {
        this.barcodeStringPosition = barcodeStringPosition;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public PrintRotation getPrintRotation() {
        return printRotation;
    }

    public void setPrintRotation(PrintRotation printRotation) {
        this.printRotation = printRotation;
    }

    public int getHeightInDot() {
        return heightInDot;
    }

    public void setHeightInDot(int heightInDot) {
        this.heightInDot = heightInDot;
    }

    public int getBarcodeWidth() {
        return barcodeWidth;
    }

    public void setBarcodeWidth(int barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
    }

    public int getQrcodeDotSize() {
        return qrcodeDotSize;
    }

    public void setQrcodeDotSize(int qrcodeDotSize) {
        this.qrcodeDotSize = qrcodeDotSize;
    }

    public QrcodeEccLevel getQrcodeEccLevel() {
        return qrcodeEccLevel;
    }

    public void setQrcodeEccLevel(QrcodeEccLevel qrcodeEccLevel) {
        this.qrcodeEccLevel = qrcodeEccLevel;
    }
}
