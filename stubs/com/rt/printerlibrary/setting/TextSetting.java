package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.ZplFontTypeEnum;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: how a text field is
 * printed on a ZPL label (font, position in dots, rotation, height and width factors).
 */
public class TextSetting {
    private ZplFontTypeEnum zplFontTypeEnum;
    private Position txtPrintPosition;
    private PrintRotation printRotation;
    private int zplHeightFactor;
    private int zplWidthFactor;

    public ZplFontTypeEnum getZplFontTypeEnum() {
        return zplFontTypeEnum;
    }

    public void setZplFontTypeEnum(ZplFontTypeEnum zplFontTypeEnum) {
        this.zplFontTypeEnum = zplFontTypeEnum;
    }

    public Position getTxtPrintPosition() {
        return txtPrintPosition;
    }

    public void setTxtPrintPosition(Position txtPrintPosition) {
        this.txtPrintPosition = txtPrintPosition;
    }

    public PrintRotation getPrintRotation() {
        return printRotation;
    }

    public void setPrintRotation(PrintRotation printRotation) {
        this.printRotation = printRotation;
    }

    public int getZplHeightFactor() {
        return zplHeightFactor;
    }

    public void setZplHeightFactor(int zplHeightFactor) {
        this.zplHeightFactor = zplHeightFactor;
    }

    public int getZplWidthFactor() {
        return zplWidthFactor;
    }

    public void setZplWidthFactor(int zplWidthFactor) {
        this.zplWidthFactor = zplWidthFactor;
    }
}
