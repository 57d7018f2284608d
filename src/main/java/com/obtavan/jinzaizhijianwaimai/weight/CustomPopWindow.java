package com.obtavan.jinzaizhijianwaimai.weight;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉筛选弹窗。
 * A MATCH_PARENT PopupWindow shown with showAsDropDown covers the whole screen, anchor included,
 * from Android 7.0 on; this one is cut to the space below the anchor, as on older versions.
 */
public class CustomPopWindow extends PopupWindow {

    public CustomPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
}
