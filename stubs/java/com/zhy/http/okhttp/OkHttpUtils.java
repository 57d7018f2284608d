/* Stand-in for hongyangAndroid okhttputils (not served by any registry): only OkHttpUtils.post(), whose
   builder hands the request on to a real okhttp3 call (see request.RequestCall). */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * Entry point of the request builders. Only the form POST is used by the app.
 */
public class OkHttpUtils {

    private OkHttpUtils() {
    }

    /** A new form POST builder: form-encoded, or multipart once a file is added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
