/* Stand-in for the Umeng share SDK (not served by any registry): a picture to share (never sent). */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A picture given as a resource id, an address or a bitmap.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
