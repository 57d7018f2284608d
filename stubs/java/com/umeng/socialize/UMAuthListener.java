/* Stand-in for the Umeng share SDK (not served by any registry): the third-party sign-in listener. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Sign-in (authorisation / user info) progress and result, on the main thread. {@code action} is
 * {@link #ACTION_GET_PROFILE} for getPlatformInfo.
 */
public interface UMAuthListener {

    int ACTION_GET_PROFILE = 2;

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
