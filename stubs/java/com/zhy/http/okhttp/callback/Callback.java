/* Stand-in for okhttputils' Callback (not served by any registry): the base of the app's JsonCallback. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result handler of one request. parseNetworkResponse runs on the network worker thread; onBefore,
 * onResponse, onError and onAfter run on the main thread. onAfter follows both onResponse and
 * onError.
 *
 * @param <T> what parseNetworkResponse makes of the response
 */
public abstract class Callback<T> {

    /** Main thread, before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Main thread, after onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Worker thread: turns a successful (2xx) response into the result. An exception here goes to onError. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Main thread: network failure, a non-2xx status, or an exception from parseNetworkResponse. */
    public abstract void onError(Call call, Exception e, int id);

    /** Main thread: the parsed result. */
    public abstract void onResponse(T response, int id);
}
