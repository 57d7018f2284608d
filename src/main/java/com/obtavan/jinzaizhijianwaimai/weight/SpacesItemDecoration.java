/*
 * Gives every list item space pixels on its left, right and bottom. Only the item at adapter
 * position 0 also gets space above, so neighbors are separated by a single gap.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：每项左、右、下留 space 像素，第一项上方也留 space。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // An item with no adapter position gets no top space.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
    }
}
