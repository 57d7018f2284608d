/*
 * Shrinks an image file for upload by decoding it at a power-of-two sample rate and re-encoding it
 * as JPEG at quality 80, all in one static method.
 */
package com.zhy.http.okhttp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 上传前的图片压缩。
 */
public class ImageCompressUtil {

    /** 压缩后长边不超过此像素数（按 2 的幂缩小采样）。 */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * 按缩小的采样率解码图片，再压成 JPEG，返回其字节；无法解码（如文件不存在）时返回空数组。
     */
    public static byte[] bitmapToByte(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        // For a 4000x3000 photo, 4000 and 2000 exceed 1280 but 1000 doesn't, so sample is 4 and
        // the decoded image is about 1000x750.
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // The pixels are freed once the JPEG bytes are written.
        bitmap.recycle();
        return out.toByteArray();
    }
}
