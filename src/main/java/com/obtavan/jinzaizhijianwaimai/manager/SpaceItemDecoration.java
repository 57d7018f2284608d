/*
 * Gives every item the same fixed inset on all four sides.
 */
package com.obtavan.jinzaizhijianwaimai.manager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 流式标签（规格）之间的间距：每项四周各留 space 像素。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own inset, so the gap between two items is 2 × space
        // while the outer edges get only space.
        outRect.set(space, space, space, space);
    }
}
