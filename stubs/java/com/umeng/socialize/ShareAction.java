/* Stand-in for the Umeng share SDK (not served by any registry): no platform is available, so
   open() reports onStart then onError ("…未安装或不可用") on the main thread; never success. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Takes what to share (nothing is sent). {@link #open()} shows no share board: it reports the
 * first platform of the display list (WEIXIN when none is set) as not available.
 */
public class ShareAction {

    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** Posts onStart and then onError(platform, "…未安装或不可用") to the main thread. */
    public void open() {
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : SHARE_MEDIA.WEIXIN;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, new Throwable(platform.getName() + "未安装或不可用"));
            }
        });
    }
}
