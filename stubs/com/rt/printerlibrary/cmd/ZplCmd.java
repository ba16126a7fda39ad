package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.enumerate.ZplFontTypeEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;
import com.rt.printerlibrary.utils.BitmapUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: ZPL commands of a label
 * printer, from the public ZPL command set. Positions and sizes are in dots of a 203 dpi printer
 * (8 dots a millimetre). Fields are rotated N (normal), the one rotation callers use.
 */
class ZplCmd extends Cmd {
    private static final int DOTS_PER_MM = 8;

    /**
     * ^XA opens the label; ^CI28 takes field data as UTF-8.
     */
    @Override
    public byte[] getHeaderCmd() {
        return ascii("^XA^CI28");
    }

    /**
     * ^PW print width and ^LL label length from the label size; ^MNY (labels separated by gaps)
     * when a gap is set; ^POI (label turned 180 degrees) for the reverse direction.
     */
    @Override
    public byte[] getCommonSettingCmd(CommonSetting commonSetting) {
        StringBuilder sb = new StringBuilder();
        LableSizeBean size = commonSetting.getLableSizeBean();
        if (size != null) {
            sb.append("^PW").append(size.getWidth() * DOTS_PER_MM);
            sb.append("^LL").append(size.getHeight() * DOTS_PER_MM);
        }
        if (commonSetting.getLabelGap() > 0) {
            sb.append("^MNY");
        }
        if (commonSetting.getPrintDirection() == PrintDirection.REVERSE) {
            sb.append("^POI");
        }
        return ascii(sb.toString());
    }

    /**
     * ^FOx,y^A font N,height,width ^FD text ^FS. The scalable font 0 takes the factors as its
     * height and width in dots; bitmap font A (9 x 5 dots) is magnified by them.
     */
    @Override
    public byte[] getTextCmd(TextSetting textSetting, String text) throws UnsupportedEncodingException {
        int height = textSetting.getZplHeightFactor();
        int width = textSetting.getZplWidthFactor();
        String font = "0";
        if (textSetting.getZplFontTypeEnum() == ZplFontTypeEnum.FONT_2) {
            font = "A";
            height *= 9;
            width *= 5;
        }
        String cmd = fieldOrigin(textSetting.getTxtPrintPosition()) + "^A" + font + "N," + height + "," + width
                + "^FD" + text + "^FS";
        return cmd.getBytes("UTF-8");
    }

    /**
     * ^FOx,y^GFA,total,total,bytes a row,hex data^FS: the bitmap as a graphic field, first scaled
     * down to the limit width.
     */
    @Override
    public byte[] getBitmapCmd(BitmapSetting bitmapSetting, Bitmap bitmap) throws SdkException {
        if (bitmap == null) {
            throw new SdkException("no bitmap to print");
        }
        Bitmap image = limitWidth(bitmap, bitmapSetting.getBimtapLimitWidth());
        byte[] data = new BitmapUtil().GetCpclBitmapPrintCmd(image);
        StringBuilder sb = new StringBuilder(fieldOrigin(bitmapSetting.getPrintPostion()));
        sb.append("^GFA,").append(data.length).append(',').append(data.length).append(',')
                .append((image.getWidth() + 7) / 8).append(',');
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        sb.append("^FS");
        return ascii(sb.toString());
    }

    /**
     * CR LF between commands, which ZPL skips: it only breaks the job into lines.
     */
    @Override
    public byte[] getLFCRCmd() {
        return ascii("\r\n");
    }

    /**
     * Code 128: ^FOx,y^BYnarrow bar^BCN,height,text below,text above^FD content ^FS.
     * QR code: ^FOx,y^BQN,2 (model 2),module size,level^FD level A (automatic mode), content ^FS.
     */
    @Override
    public byte[] getBarcodeCmd(BarcodeType barcodeType, BarcodeSetting barcodeSetting, String content) throws SdkException {
        if (content == null || content.isEmpty()) {
            throw new SdkException("no barcode content");
        }
        String origin = fieldOrigin(barcodeSetting.getPosition());
        switch (barcodeType) {
            case CODE128: {
                for (int i = 0; i < content.length(); i++) {
                    if (content.charAt(i) > 0x7F) {
                        throw new SdkException("Code 128 takes ASCII only: " + content);
                    }
                }
                int barWidth = barcodeSetting.getBarcodeWidth();
                if (barWidth < 1 || barWidth > 10) {
                    throw new SdkException("Code 128 narrow bar width must be 1 to 10 dots: " + barWidth);
                }
                String below = barcodeSetting.getBarcodeStringPosition() == BarcodeStringPosition.BELOW_BARCODE ? "Y" : "N";
                return ascii(origin + "^BY" + barWidth + "^BCN," + barcodeSetting.getHeightInDot() + "," + below + ",N"
                        + "^FD" + content + "^FS");
            }
            case QR_CODE: {
                int dotSize = barcodeSetting.getQrcodeDotSize();
                if (dotSize < 1 || dotSize > 10) {
                    throw new SdkException("QR code module size must be 1 to 10 dots: " + dotSize);
                }
                String level = barcodeSetting.getQrcodeEccLevel() == null ? "Q" : barcodeSetting.getQrcodeEccLevel().name();
                return (origin + "^BQN,2," + dotSize + "," + level + "^FD" + level + "A," + content + "^FS")
                        .getBytes(StandardCharsets.UTF_8);
            }
            default:
                throw new SdkException("barcode type not supported: " + barcodeType);
        }
    }

    /**
     * ^PQn: print n copies of the label.
     */
    @Override
    public byte[] getPrintCopies(int copies) throws SdkException {
        if (copies < 1) {
            throw new SdkException("copies must be at least 1: " + copies);
        }
        return ascii("^PQ" + copies);
    }

    /**
     * ^XZ: closes the label and prints it.
     */
    @Override
    public byte[] getEndCmd() {
        return ascii("^XZ");
    }

    private static String fieldOrigin(Position position) {
        return position == null ? "^FO0,0" : "^FO" + position.getX() + "," + position.getY();
    }

    private static byte[] ascii(String cmd) {
        return cmd.getBytes(StandardCharsets.US_ASCII);
    }
}
