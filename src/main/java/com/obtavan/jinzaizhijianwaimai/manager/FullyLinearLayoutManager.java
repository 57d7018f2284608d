package com.obtavan.jinzaizhijianwaimai.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 纵向列表放在 ScrollView 里时使用：RecyclerView 按全部条目的高度测量，由外层 ScrollView 滚动。
 * The support library's auto-measure does the measuring: under an unbounded (UNSPECIFIED) height,
 * as a ScrollView gives, LinearLayoutManager lays out every row and the RecyclerView takes their
 * total height. Vertical scrolling of its own is switched off so the outer view scrolls the page.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
