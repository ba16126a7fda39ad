package com.rt.printerlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: turns a bitmap into the
 * one-bit raster that printers take.
 */
public class BitmapUtil {

    /**
     * Returns the bitmap as rows of (width + 7) / 8 bytes, top row first, the leftmost dot in the
     * high bit, 1 for a black dot. A dot is black when it is mostly opaque and darker than mid grey;
     * transparent dots stay white. This is the image data of CPCL's CG/EG, ZPL's ^GF and ESC/POS's
     * GS v 0 alike.
     */
    public byte[] GetCpclBitmapPrintCmd(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587
                        + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
