package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.utils.BitmapUtil;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: ESC/POS commands of a
 * receipt printer, from the public ESC/POS command set.
 */
class EscCmd extends Cmd {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /**
     * ESC @: initialise the printer.
     */
    @Override
    public byte[] getHeaderCmd() {
        return new byte[]{ESC, '@'};
    }

    /**
     * ESC a n: justification of the following lines and images (0 left, 1 centre, 2 right).
     */
    @Override
    public byte[] getCommonSettingCmd(CommonSetting commonSetting) {
        return new byte[]{ESC, 'a', (byte) commonSetting.getAlign()};
    }

    /**
     * GS v 0 m xL xH yL yH d1...dk: the bitmap as one raster image at normal dot size (m = 0),
     * x bytes wide and y dots high, first scaled down to the limit width.
     */
    @Override
    public byte[] getBitmapCmd(BitmapSetting bitmapSetting, Bitmap bitmap) throws SdkException {
        if (bitmap == null) {
            throw new SdkException("no bitmap to print");
        }
        Bitmap image = limitWidth(bitmap, bitmapSetting.getBimtapLimitWidth());
        int rowBytes = (image.getWidth() + 7) / 8;
        int height = image.getHeight();
        if (height > 0xFFFF) {
            throw new SdkException("bitmap is " + height + " dots high, more than one raster image holds");
        }
        byte[] data = new BitmapUtil().GetCpclBitmapPrintCmd(image);
        byte[] cmd = new byte[8 + data.length];
        cmd[0] = GS;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[3] = 0;
        cmd[4] = (byte) (rowBytes & 0xFF);
        cmd[5] = (byte) (rowBytes >> 8);
        cmd[6] = (byte) (height & 0xFF);
        cmd[7] = (byte) (height >> 8);
        System.arraycopy(data, 0, cmd, 8, data.length);
        return cmd;
    }

    /**
     * LF CR: print the line and feed one line (CR is ignored unless the printer feeds on it).
     */
    @Override
    public byte[] getLFCRCmd() {
        return new byte[]{0x0A, 0x0D};
    }

    /**
     * ESC p m t1 t2: pulse the cash drawer connector.
     */
    @Override
    public byte[] getOpenMoneyBoxCmd(byte m, byte t1, byte t2) {
        return new byte[]{ESC, 'p', m, t1, t2};
    }

    /**
     * GS V 1: partial cut.
     */
    @Override
    public byte[] getHalfCutCmd() {
        return new byte[]{GS, 'V', 1};
    }

    /**
     * GS V 0: full cut.
     */
    @Override
    public byte[] getAllCutCmd() {
        return new byte[]{GS, 'V', 0};
    }

    /**
     * GS ( A 2 0 n m: test print, n = 0 on the paper roll, m = 2 the printer status (self-test)
     * page.
     */
    @Override
    public byte[] getSelfTestCmd() {
        return new byte[]{GS, '(', 'A', 2, 0, 0, 2};
    }
}
