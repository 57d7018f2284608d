/*
 * Turns every HTTP response into a BaseJsonEntity for subclasses. When the code marks an expired
 * login, it also schedules the re-login prompt on the main thread and still returns the entity as
 * usual.
 */
package com.obtavan.jinzaizhijianwaimai.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.obtavan.jinzaizhijianwaimai.activity.TiLoginActivity;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import okhttp3.Response;

/**
 * 所有接口的回调：把应答解析为 BaseJsonEntity（obj 保留为 JSON 文本）。
 * 应答 code 为 "300"（登录已失效）时，在主线程打开重新登录提示 TiLoginActivity。
 */
public abstract class JsonCallback extends Callback<BaseJsonEntity> {

    /** 登录已失效。 */
    private static final String CODE_SESSION_INVALID = "300";

    @Override
    public BaseJsonEntity parseNetworkResponse(Response response, int id) throws Exception {
        // string() consumes the body, so the body can be read only once.
        String body = response.body().string();
        BaseJsonEntity entity = JSON.parseObject(body, BaseJsonEntity.class, Feature.OrderedField);
        if (CODE_SESSION_INVALID.equals(entity.getCode())) {
            // The prompt is posted to the main Looper because this method may run off the main
            // thread. The posts then run there one after another, which lets the flag check in
            // showReLogin see what earlier posts wrote.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showReLogin();
                }
            });
        }
        return entity;
    }

    /**
     * 仍记为已登录时才打开提示，并立即记为未登录：同时返回的多个 "300" 只打开一次。
     * TiLoginActivity 再清除其余用户信息。
     */
    private static void showReLogin() {
        if (!WXApplication.UserPF.readLogin()) {
            return;
        }
        WXApplication.UserPF.saveLogin(false);
        Intent intent = new Intent(WXApplication.context, TiLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WXApplication.context.startActivity(intent);
    }

    @Override
    public void onAfter(int id) {
    }
}
