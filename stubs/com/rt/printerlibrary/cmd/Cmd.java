package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: builds the commands of
 * one printer language. Each get...Cmd returns the bytes of one command; append collects them in
 * order and getAppendCmds returns everything collected, to be sent in one write. A command that
 * the language does not have throws UnsupportedOperationException.
 */
public abstract class Cmd {
    private final ByteArrayOutputStream appendCmds = new ByteArrayOutputStream();

    public void append(byte[] cmd) {
        appendCmds.write(cmd, 0, cmd.length);
    }

    public byte[] getAppendCmds() {
        return appendCmds.toByteArray();
    }

    /**
     * The command that starts a job (initialises the printer, or opens a label).
     */
    public abstract byte[] getHeaderCmd();

    public abstract byte[] getCommonSettingCmd(CommonSetting commonSetting);

    public abstract byte[] getBitmapCmd(BitmapSetting bitmapSetting, Bitmap bitmap) throws SdkException;

    public abstract byte[] getLFCRCmd();

    public byte[] getTextCmd(TextSetting textSetting, String text) throws UnsupportedEncodingException {
        throw unsupported("text");
    }

    public byte[] getBarcodeCmd(BarcodeType barcodeType, BarcodeSetting barcodeSetting, String content) throws SdkException {
        throw unsupported("barcode");
    }

    public byte[] getPrintCopies(int copies) throws SdkException {
        throw unsupported("copies");
    }

    /**
     * The command that ends a job (closes a label and prints it).
     */
    public byte[] getEndCmd() {
        throw unsupported("end");
    }

    /**
     * Opens the cash drawer: m selects the drawer connector pin, the pulse is on for t1 x 2 ms
     * and off for t2 x 2 ms.
     */
    public byte[] getOpenMoneyBoxCmd(byte m, byte t1, byte t2) {
        throw unsupported("cash drawer");
    }

    public byte[] getHalfCutCmd() {
        throw unsupported("partial cut");
    }

    public byte[] getAllCutCmd() {
        throw unsupported("full cut");
    }

    public byte[] getSelfTestCmd() {
        throw unsupported("self-test");
    }

    private UnsupportedOperationException unsupported(String command) {
        return new UnsupportedOperationException(getClass().getSimpleName() + " has no " + command + " command");
    }

    /**
     * Returns the bitmap scaled down to limitWidth dots wide (keeping its aspect ratio) when it is
     * wider; otherwise the bitmap itself.
     */
    static Bitmap limitWidth(Bitmap bitmap, int limitWidth) {
        if (limitWidth <= 0 || bitmap.getWidth() <= limitWidth) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * limitWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, limitWidth, height, true);
    }
}
