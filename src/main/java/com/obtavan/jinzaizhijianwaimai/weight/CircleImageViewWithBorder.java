/*
 * Replaces the ImageView drawing. onDraw turns the current drawable into a bitmap, scales it with
 * a matrix so it covers a circle fitted to the padded content area, and paints it through a
 * BitmapShader. It then strokes a white ring on top. super.onDraw is never called, so the view's
 * scaleType has no effect.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：把图片居中裁剪成圆形，外面画一圈白色边框。
 */
public class CircleImageViewWithBorder extends ImageView {

    /** 边框宽度（dp） */
    private static final float BORDER_WIDTH_DP = 2f;
    private static final int BORDER_COLOR = Color.WHITE;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final float borderWidth;

    public CircleImageViewWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp is converted to pixels once: at density 2 the border is 4 px.
        borderWidth = BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout gives the view a size or while no image is set.
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, contentWidth, contentHeight);
        if (bitmap == null) {
            return;
        }
        // The circle uses the shorter side: in a 100×60 content area it is 60 across, centred past
        // the padding.
        float diameter = Math.min(contentWidth, contentHeight);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        float radius = diameter / 2f;

        // centerCrop the bitmap into the circle
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // The larger ratio makes the bitmap cover the circle. A 200×100 bitmap for diameter 60
        // scales by 0.6 to 120×60. The translation then puts its centre on (cx, cy), and the sides
        // overflow the circle.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP only matters outside the bitmap, which the scaled image already covers across the
        // whole circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        // The stroke is centred on radius − border/2 and is border wide, so it spans from radius −
        // border, where the image stops, to radius and stays inside the view.
        canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
    }

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is rendered into a new ARGB bitmap
     * on every draw.
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1 and fall back to
        // the content size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
