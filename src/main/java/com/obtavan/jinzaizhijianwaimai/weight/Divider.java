/*
 * Draws a 1px gray line below every list item except the last. getItemOffsets reserves a 1px gap
 * under each such item, and onDraw paints a rectangle into that gap for every attached child, so
 * both methods must apply the same position test.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表的分隔线：每一项下面画一条 1px 的浅灰线（最后一项除外）。
 */
public class Divider extends RecyclerView.ItemDecoration {

    private static final int LINE_COLOR = 0xFFE5E5E5;
    private static final int LINE_HEIGHT = 1;

    private final Paint paint = new Paint();

    public Divider(Context context) {
        paint.setColor(LINE_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items with no adapter position, such as ones being removed, and the last item get no
        // gap; with 5 items, positions 0 to 3 get one.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, LINE_HEIGHT);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding bottomMargin and translationY keeps the line under the item while the item
            // moves in an animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + LINE_HEIGHT, paint);
        }
    }
}
