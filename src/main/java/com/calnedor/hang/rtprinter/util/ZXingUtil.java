/*
 * Renders a zxing BitMatrix as a black-on-white bitmap, optionally with the contents written in a
 * strip below the code.
 */
package com.calnedor.hang.rtprinter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * 用 zxing 生成条码、二维码图片
 */
public class ZXingUtil {

    /**
     * 生成条码图片
     *
     * @param context     上下文，用于换算文字大小
     * @param contents    条码内容
     * @param format      条码类型
     * @param desiredWidth  图片宽度（像素）
     * @param desiredHeight 图片高度（像素）
     * @param displayCode 是否在条码下方显示内容（二维码不显示）
     * @return 条码图片；内容不符合该类型的规则时返回 null
     */
    public static Bitmap creatBarcodeBitmap(Context context, String contents, BarcodeFormat format,
                                            int desiredWidth, int desiredHeight, boolean displayCode) {
        boolean showText = displayCode && format != BarcodeFormat.QR_CODE;
        // The 14 dp caption strip is taken out of the code's own height: at density 2 and
        // desiredHeight 200, the strip is 28 px and the code 172 px, and the bitmap stays 200 px
        // tall.
        int textSize = showText ? DensityUtils.dp2px(context, 14) : 0;
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, desiredWidth,
                    desiredHeight - textSize, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException | IllegalArgumentException e) {
            // Content the format rejects, such as letters in an EAN13, ends here, and the caller
            // gets null.
            LogUtils.d("ZXingUtil", "creatBarcodeBitmap: " + e.getMessage());
            return null;
        }
        // The size is read from the matrix, which can be larger than requested when the code needs
        // more modules than fit.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height + textSize, Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap starts out transparent, so it is filled white first; the caption strip
        // would otherwise stay transparent.
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (showText) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(textSize * 0.9f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred on the code's width, with its baseline at 0.85 of the strip
            // height below the code.
            new Canvas(bitmap).drawText(contents, width / 2f, height + textSize * 0.85f, paint);
        }
        return bitmap;
    }
}
