/*
 * Dithers a picture to pure black and white and wraps it in an ESC/POS raster image command.
 * GetESCBitmapTimesPrintCmd scales the picture, dithers it, packs it through
 * BitmapConvertUtil.convert and puts an 8-byte header in front.
 */
package com.melritor.driver;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 位图抖动处理及 ESC/POS 位图指令
 */
public class BitmapUtil {

    /**
     * Floyd-Steinberg 误差扩散，把位图转为只有黑白两色的位图（透明处按白底）
     */
    public static Bitmap convertGreyImgByFloyd(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] grey = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = Color.alpha(p) < 128 ? 255
                    : (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Values in grey drift outside 0..255 as error builds up, and the 128 threshold
                // still applies. Example: 100 becomes black with error 100, and the right
                // neighbour gains 100*7/16 = 43.
                int value = grey[i] < 128 ? 0 : 255;
                int error = grey[i] - value;
                pixels[i] = value == 0 ? Color.BLACK : Color.WHITE;
                // Error goes only to the right and to the row below, which are not yet visited, so
                // one pass in place is enough; integer division drops the remainders.
                if (x + 1 < width) {
                    grey[i + 1] += error * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        grey[i + width - 1] += error * 3 / 16;
                    }
                    grey[i + width] += error * 5 / 16;
                    if (x + 1 < width) {
                        grey[i + width + 1] += error / 16;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 位图缩到不超过 width 点宽、抖动后，生成一条 GS v 0 光栅位图打印指令
     */
    public byte[] GetESCBitmapTimesPrintCmd(Bitmap bitmap, int width) {
        Bitmap image = convertGreyImgByFloyd(BitmapConvertUtil.decodeSampledBitmapFromBitmap(bitmap, width));
        int rowBytes = (image.getWidth() + 7) / 8;
        int height = image.getHeight();
        byte[] datas = BitmapConvertUtil.convert(image);
        byte[] cmd = new byte[8 + datas.length];
        // GS v 0 with mode 0, then bytes per row and row count, each low byte first: 384 dots wide
        // and 300 high give 48, 0, 44, 1.
        cmd[0] = 0x1D;
        cmd[1] = 0x76;
        cmd[2] = 0x30;
        cmd[3] = 0x00;
        cmd[4] = (byte) (rowBytes % 256);
        cmd[5] = (byte) (rowBytes / 256);
        cmd[6] = (byte) (height % 256);
        cmd[7] = (byte) (height / 256);
        System.arraycopy(datas, 0, cmd, 8, datas.length);
        return cmd;
    }
}
