/*
 * Encodes text with ZXing's QRCodeWriter into a bit matrix sized from a dp constant and copies it
 * pixel by pixel into an ARGB bitmap. It then draws a scaled logo in the centre when one is given.
 * High error correction lets the code still scan with its centre covered.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成（ZXing）。
 */
public class ZXingUtils {

    /** 二维码边长（dp） */
    private static final int QR_SIZE_DP = 240;

    /**
     * 把文字编码为黑白二维码图片，logo 不为 null 时画在中间（约为边长的 1/5，纠错等级 H 保证仍可识别）。
     *
     * @return 二维码图片；编码失败时为 null
     */
    public static Bitmap createQRImage(Context context, String text, Bitmap logo) {
        // 240 dp converted to pixels and rounded: at density 3 that is 720 px.
        int size = (int) (QR_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module instead of ZXing's default of four, so more of the image is
        // code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // Text that cannot be encoded makes the method log and return null, so callers must
            // handle a null bitmap.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index y·width + x, matching the stride of width passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            int logoSize = width / 5;
            // Fits the logo into a square of width/5 and keeps its aspect ratio: with logoSize
            // 144, a 200×100 logo scales by 0.72 to 144×72.
            float scale = Math.min((float) logoSize / logo.getWidth(), (float) logoSize / logo.getHeight());
            int lw = Math.round(logo.getWidth() * scale);
            int lh = Math.round(logo.getHeight() * scale);
            // Integer halving centres the logo: width 720 and lw 144 give left 288.
            int left = (width - lw) / 2;
            int top = (height - lh) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + lw, top + lh), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }
}
