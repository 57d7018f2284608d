/*
 * Clips everything the WebView draws to a rounded rectangle: each draw() rebuilds one reused path
 * around the visible area, draws the page inside that clip, then restores the canvas.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角 WebView（商品详情弹窗里用）：内容裁剪成四角半径 10dp 的圆角矩形。
 */
public class CornerWebView extends WebView {

    /** 圆角半径（dp） */
    private static final float RADIUS_DP = 10f;

    private final float radius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels once; at density 3.0 the corners use a 30px radius.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // the canvas is translated by the scroll position, so the visible area starts there
        int x = getScrollX();
        int y = getScrollY();
        // With scrollY 500 and a height of 800 the clip spans y 500 to 1300, exactly the part
        // shown on screen.
        clipRect.set(x, y, x + getWidth(), y + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        // Saving and restoring keeps the clip limited to this view's own drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
