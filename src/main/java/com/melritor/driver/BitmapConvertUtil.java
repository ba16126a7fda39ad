/*
 * Scales bitmaps and packs them into one-bit dot data for the printer command sets. Every packer
 * decides black or white through isBlack. rows gives row-major data padded to whole bytes, with
 * black as 1 or as 0, and getNVLogoByte gives column-major data. zlibCompress turns packed data
 * into Base64 text of its zlib stream.
 */
package com.melritor.driver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * 位图缩放及转换为各指令集的点阵数据
 */
public class BitmapConvertUtil {

    /**
     * 按比例缩小位图，使其不超过 reqWidth x reqHeight；已在范围内时原样返回
     */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        // The scale is the smaller of the two ratios, capped at 1: 1200x800 with limits of
        // 576x1000 gives min(0.48, 1.25) = 0.48, so 576x384.
        float scale = Math.min(1f, Math.min((float) reqWidth / bitmap.getWidth(),
                (float) reqHeight / bitmap.getHeight()));
        return scale(bitmap, scale);
    }

    /**
     * 按比例缩小位图，使其宽度不超过 reqWidth；已在范围内时原样返回
     */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth) {
        return scale(bitmap, Math.min(1f, (float) reqWidth / bitmap.getWidth()));
    }

    /**
     * 按比例放大或缩小位图，使其正好放进 reqWidth x reqHeight
     */
    public static Bitmap decodeSampledBitmapFromBitmapByTony(Bitmap bitmap, int reqWidth, int reqHeight) {
        // With no cap, this can also enlarge: 200x100 into 400x400 gives scale 2, so 400x200.
        return scale(bitmap, Math.min((float) reqWidth / bitmap.getWidth(),
                (float) reqHeight / bitmap.getHeight()));
    }

    private static Bitmap scale(Bitmap bitmap, float scale) {
        // At scale 1 the same Bitmap object comes back, so a caller must not recycle the input
        // while it still uses the result.
        if (scale == 1f) {
            return bitmap;
        }
        // Each side is kept at least 1 pixel, because createScaledBitmap rejects a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 将 Picture（如网页快照）画到白底位图上
     */
    public static Bitmap createBitmapFromPicture(Picture picture) {
        // An empty Picture still yields a 1x1 white bitmap, since createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, picture.getWidth()),
                Math.max(1, picture.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        picture.draw(canvas);
        return bitmap;
    }

    /**
     * 按文件路径读取位图，读不到时返回 null
     */
    public static Bitmap returnBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * ESC/POS 光栅位图数据（GS v 0）：逐行，每行 (宽+7)/8 字节，高位在左，1 为黑点
     */
    public static byte[] convert(Bitmap bitmap) {
        return rows(bitmap, true);
    }

    /**
     * ESC/POS 光栅位图数据（GS v 0），同 convert
     */
    public static byte[] hs_bmpToDatas(Bitmap bitmap) {
        return rows(bitmap, true);
    }

    /**
     * TSC BITMAP 数据：逐行，每行 (宽+7)/8 字节，高位在左，0 为黑点
     */
    public static byte[] convert2(Bitmap bitmap) {
        return rows(bitmap, false);
    }

    /**
     * ZPL ~DG 图形数据：逐行，每行 (宽+7)/8 字节，高位在左，1 为黑点
     */
    public static byte[] TSCSDK_bmpToDatas(Bitmap bitmap) {
        return rows(bitmap, true);
    }

    /**
     * ZPL ^GF 图形数据：逐行，每行 (宽+7)/8 字节，高位在左，1 为黑点
     */
    public static byte[] zpl_bmpToDatas(Bitmap bitmap) {
        return rows(bitmap, true);
    }

    /**
     * 非易失位图（FS q）数据：宽、高各补足为 8 的倍数，按列自左向右，每列自上而下每 8 点一字节，高位在上，1 为黑点
     */
    public static byte[] getNVLogoByte(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The column count is rounded up to a multiple of 8; the extra columns stay zero, which is
        // white.
        int columns = (width + 7) / 8 * 8;
        int rowBytes = (height + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[columns * rowBytes];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (isBlack(pixels[y * width + x])) {
                    // For 10x20, rowBytes is 3 and data has 48 bytes; pixel (9,17) sets bit 0x40
                    // of byte 9*3+2 = 29.
                    data[x * rowBytes + y / 8] |= (byte) (0x80 >> (y % 8));
                }
            }
        }
        return data;
    }

    /**
     * zlib 压缩后做 Base64 编码（ZPL 的 Z64 格式）
     */
    public static String zlibCompress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        // Deflates in 1024-byte chunks until all input is consumed; end then frees the deflater's
        // native memory.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static byte[] rows(Bitmap bitmap, boolean blackIsOne) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            // x runs over the padded width. Bits past the bitmap's edge count as white, so they
            // end up 0 when black is 1 and 1 when black is 0.
            for (int x = 0; x < rowBytes * 8; x++) {
                boolean black = x < width && isBlack(pixels[y * width + x]);
                if (black == blackIsOne) {
                    // Width 10 gives 2 bytes per row; x = 9 sets mask 0x80 >> 1 = 0x40 in the
                    // row's second byte.
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    /**
     * 不透明且灰度低于 128 的像素算黑点，透明像素算白底
     */
    static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // The weights 299, 587 and 114 give the usual luma: pure red scores 76 and prints black,
        // pure green scores 149 and prints white.
        int grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return grey < 128;
    }
}
