/* Stand-in for wasabeef glide-transformations' BlurTransformation (not served by any registry): a
   Glide 3 bitmap transformation that really blurs (downsample, then a repeated box blur). */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the picture: it is first scaled down by {@code sampling}, then blurred with three box-blur
 * passes in each direction (close to a Gaussian blur of about {@code radius} pixels of the small
 * picture). The result stays small; a following CenterCrop scales it up to the view.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int BOX_PASSES = 3;

    private final int mRadius;
    private final int mSampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / mSampling);
        int height = Math.max(1, toTransform.getHeight() / mSampling);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / mSampling, 1f / mSampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        int[] pixels = new int[width * height];
        int[] tmp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, mRadius / BOX_PASSES);
        for (int i = 0; i < BOX_PASSES; i++) {
            boxBlur(pixels, tmp, width, height, r, true);
            boxBlur(tmp, pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box-blur pass along rows ({@code horizontal}) or columns: each output pixel is the mean of
     * the 2r+1 pixels around it, edges repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = (int) (sa / window) << 24 | (int) (sr / window) << 16
                        | (int) (sg / window) << 8 | (int) (sb / window);
                int out = src[start + clamp(i - r, len) * step];
                int in = src[start + clamp(i + r + 1, len) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + mRadius + ", sampling=" + mSampling + ")";
    }
}
