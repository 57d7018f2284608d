/*
 * Shows a web page whose address and title come from the intent extras "url" and "title", with a
 * trash button that clears the user's messages on the server after confirmation. initView reads
 * the extras, and initInfo loads the page, installs WebClient and a script bridge named "android",
 * and wires the trash button to showPopWindow. Confirming in that popup calls initData, which
 * requests delete_message and reloads the page on a "200" code. JavaScript is switched off in
 * onStop and on again in onResume, and the back key walks the page history before leaving.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import okhttp3.Call;

public class MeMessageWebActivity extends Activity {

    private Context context = this;
    private WebView activity_webview;
    private ProgressBar activity_webview_progress;
    private LinearLayout back_layout;
    private String url;
    private WebSettings webSettings;
    private TextView center_title_txt;
    private ImageView right1_title_img, no_data_img;
    /**
     * Holds the current confirm popup so its buttons can dismiss it; each showPopWindow call
     * replaces it with a new one.
     */
    private PopupWindow window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initView();
        initInfo();
    }

    private void initView() {
        activity_webview = (WebView) findViewById(R.id.activity_webview);
        activity_webview_progress = (ProgressBar) findViewById(R.id.activity_webview_progress);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        right1_title_img = (ImageView) findViewById(R.id.right1_title_img);
        right1_title_img.setImageResource(R.mipmap.trash);

        // Without a "title" extra the layout's own title text stays; the "url" extra is read the
        // same way and kept for initInfo.
        if (getIntent().getStringExtra("title") != null) {
            center_title_txt.setText(getIntent().getStringExtra("title"));
        }

        if (getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }

    }

    @SuppressLint("JavascriptInterface")
    private void initInfo() {
        //加载网页
        activity_webview.loadUrl(url);
        // Kept in a field because onStop and onResume toggle JavaScript on it; onCreate runs
        // initInfo before either of them, so the field is set by then.
        webSettings = activity_webview.getSettings();

        // WebClient hides the progress bar when a page finishes and shows no_data_img when loading
        // fails.
        activity_webview.setWebViewClient(new WebClient());
        activity_webview_progress.setVisibility(View.GONE);

        webSettings.setJavaScriptEnabled(true);

        //加载自定义js
        activity_webview.addJavascriptInterface(new androidinterface(), "android");


        right1_title_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow();
            }
        });

    }

    private void showPopWindow() {
        try {
            View popupView = LayoutInflater.from(context)
                    .inflate(R.layout.black_friends_pop, null);
            TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
            TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
            TextView name_txt = (TextView) popupView.findViewById(R.id.name_txt);
            name_txt.setText("清空全部记录？");
            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                }
            });
            ok_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                    initData();
                }
            });
            // The popup covers the screen with a translucent dark backdrop; with a background set,
            // outside touches and focus let a tap outside it or the back key dismiss it.
            window = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color
                    .parseColor("#55000000")));
            // 设置允许在外点击消失
            window.setFocusable(true);
            window.update();
            window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
            // Dismisses any progress dialog still showing while the user decides.
            PRogDialog.ProgressDialogDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the popup's confirm button; on a "200" code the page reloads so it shows
     * the emptied message list, otherwise the server's message is shown as a toast.
     */
    private void initData() {
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().delete_message(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    activity_webview.reload();
                    ToastUtils.show(context, "已清空消息列表");
                } else {
                    ToastUtils.show(context, response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }


    class androidinterface {
        //JS 通过调用该方法，进入安卓层，传递参数到安卓
        @JavascriptInterface
        public void zhifucard(String pay_type, String u_id, String sale_price, String all_price) {
        }
    }

    //监听键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's own history; only when there is none does it fall
        // through and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity_webview.canGoBack()) {
            activity_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity_webview_progress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            no_data_img.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Scripts stay off while the activity is stopped; onResume turns them back on when it
        // returns to the front.
        webSettings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webSettings.setJavaScriptEnabled(true);
    }
}
