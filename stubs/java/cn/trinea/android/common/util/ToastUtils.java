/* Stand-in for Trinea android-common ToastUtils (not served by any registry): shows a real short Toast. */
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    /** Shows {@code text} as a short Toast. */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
