/* Stand-in for okhttputils' RequestCall (not served by any registry): sends the built form POST as a
   real okhttp3 call, off the main thread, and posts the callbacks to the main thread. */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One built request. {@link #execute(Callback)} enqueues it on okhttp's dispatcher; the request id
 * given to the callbacks is always 0.
 */
public class RequestCall {

    private static final int ID = 0;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, String> params;
    private final List<PostFormBuilder.FileInput> files;

    public RequestCall(String url, Map<String, String> params, List<PostFormBuilder.FileInput> files) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.url = url;
        this.params = params;
        this.files = files;
    }

    /** The okhttp request: form-encoded without files, multipart with them. */
    private Request buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (PostFormBuilder.FileInput f : files) {
                String type = URLConnection.guessContentTypeFromName(f.filename);
                if (type == null) {
                    type = "application/octet-stream";
                }
                multipart.addFormDataPart(f.key, f.filename, RequestBody.create(MediaType.parse(type), f.file));
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * Sends the request. onBefore runs first on the main thread (at once when called there, else
     * posted); the response is parsed on the worker thread, then onResponse (or onError) and
     * onAfter are posted to the main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Request request = buildRequest();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onBefore(request, ID);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request, ID);
                }
            });
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        postError(main, callback, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        postError(main, callback, call,
                                new IOException("request failed , reponse's code is : " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                            callback.onAfter(ID);
                        }
                    });
                } catch (Exception e) {
                    postError(main, callback, call, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private static void postError(Handler main, final Callback<?> callback, final Call call, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
                callback.onAfter(ID);
            }
        });
    }
}
