/*
 * Reports reaching the bottom once per arrival. onScrollChanged compares the scroll position with
 * the first child's height, and the atBottom flag blocks repeat calls until the view scrolls away
 * from the bottom.
 */
package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑到底部时回调的 ScrollView（分页加载用）：每次到达底部回调一次，离开底部后再次到达才会再回调。
 */
public class ScrollBottomScrollView extends ScrollView {

    public interface OnScrollBottomListener {
        void srollToBottom();
    }

    private OnScrollBottomListener listener;
    private boolean atBottom;

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerOnScrollViewScrollToBottom(OnScrollBottomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // With a 1000px view, no padding and a 3000px child, bottom holds from t = 2000; t > 0
        // excludes the unscrolled top.
        boolean bottom = t > 0 && t + getHeight() - getPaddingBottom() - getPaddingTop() >= child.getMeasuredHeight();
        // Without a listener atBottom stays false, so a listener registered later is called at the
        // next scroll that reaches the bottom.
        if (bottom && !atBottom && listener != null) {
            atBottom = true;
            listener.srollToBottom();
        } else if (!bottom) {
            atBottom = false;
        }
    }
}
