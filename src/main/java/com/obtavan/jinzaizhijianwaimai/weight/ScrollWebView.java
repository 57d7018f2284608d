package com.obtavan.jinzaizhijianwaimai.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页页面的 WebView（布局 activity_web 里用）。
 * The web screen detects its swipe gestures at activity level, so this view adds nothing to
 * WebView's own scrolling.
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
