/* Stand-in for Flipboard's BottomSheetLayout (not served by any registry): a plain FrameLayout; the
   app only uses it as a container and a PopupWindow anchor. */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout, inflated from XML.
 */
public class BottomSheetLayout extends FrameLayout {

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
