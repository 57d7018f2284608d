/*
 * Lays out every adapter item in one pass in onLayoutChildren, wraps rows and records
 * contentHeight. scrollVerticallyBy then only shifts the attached children, keeping verticalOffset
 * between 0 and contentHeight minus the view height. Layout and scrolling share those two fields,
 * so each layout pass reapplies the current offset.
 */
package com.obtavan.jinzaizhijianwaimai.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：条目按自身宽度从左到右排列，一行放不下时换行；内容高于 RecyclerView 时可纵向滚动。
 * With a wrap_content height the RecyclerView takes the height of all rows (auto-measure).
 * Every item is laid out (spec lists are short), so no views are recycled while scrolling.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /** 已向上滚动的距离 */
    private int verticalOffset;
    /** 全部内容的高度（含上下内边距） */
    private int contentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Detaching into scrap first lets the loop fetch and re-add every item, reusing the
        // scrapped views, without adding any view twice.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount == 0) {
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
            // Wraps only when the item overflows and the row already holds something, so an item
            // wider than the row still gets a row to itself. E.g. right 300, x 250, w 80: 330 >
            // 300, so x returns to left and y drops by the tallest item of the finished row.
            if (x + w > right && x > left) {
                // 换行
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            // Items sit at content coordinates minus verticalOffset, so a relayout keeps the
            // current scroll position.
            layoutDecoratedWithMargins(child, x, y - verticalOffset, x + w, y + h - verticalOffset);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // y is the top of the last row, so adding that row's height and the bottom padding gives
        // the full content height.
        contentHeight = y + lineHeight + getPaddingBottom();
        int maxOffset = Math.max(0, contentHeight - getHeight());
        if (verticalOffset > maxOffset) {
            // Content shrank under a scrolled view: e.g. contentHeight 500, height 400, old offset
            // 200, max 100. The children move down by 100 and the offset becomes 100, so no gap is
            // left below the content.
            offsetChildrenVertical(verticalOffset - maxOffset);
            verticalOffset = maxOffset;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        // Clamped to [0, maxOffset]: offset 90, max 100, dy 30 gives target 100 and consumed 10.
        // Returning less than dy tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(maxOffset, verticalOffset + dy));
        int consumed = target - verticalOffset;
        if (consumed != 0) {
            verticalOffset = target;
            offsetChildrenVertical(-consumed);
        }
        return consumed;
    }
}
