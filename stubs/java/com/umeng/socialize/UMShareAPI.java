/* Stand-in for the Umeng share SDK (not served by any registry): third-party sign-in is never
   available: getPlatformInfo reports onStart then onError on the main thread; never success. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Entry of third-party sign-in.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Asks the platform for the user's profile: posts onStart, then
     * onError(platform, ACTION_GET_PROFILE, "…未安装或不可用") to the main thread.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                        new Throwable(platform.getName() + "未安装或不可用"));
            }
        });
    }

    /** No platform screen is ever opened, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
