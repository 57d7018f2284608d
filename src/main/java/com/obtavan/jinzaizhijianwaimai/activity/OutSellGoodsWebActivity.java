/*
 * Shows a web page named in the launching Intent inside a WebView, under a title that also comes
 * from the Intent. initView binds the views and sets the title, then initInfo attaches the clients
 * and either loads the url or shows the no-data image when the url is null or empty. The
 * WebViewClient shows the progress bar when a page starts, hides it when the page finishes, and
 * shows the no-data image on an error. The WebChromeClient feeds the load percentage into the same
 * bar. The back key walks back through WebView history before falling back to the default
 * behaviour.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;

/**
 * 商品详情网页：首页轮播图（非店铺、非视频）点击后打开。标题栏显示 "title"，网页加载 "url"；
 * 加载失败时显示无数据图。返回键先退回网页历史，没有历史时关闭页面。
 * "is_banner_click" 只有轮播图一种来源，此时只展示网页。
 */
public class OutSellGoodsWebActivity extends Activity {

    private LinearLayout back_layout;
    private TextView center_title_txt;
    private WebView goods_webview;
    private ProgressBar goods_webview_progress;
    private ImageView no_data_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_goods_web);

        // initView has to run first, because initInfo uses goods_webview, goods_webview_progress
        // and no_data_img, and these stay null until findViewById assigns them.
        initView();
        initInfo();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        goods_webview = (WebView) findViewById(R.id.goods_webview);
        goods_webview_progress = (ProgressBar) findViewById(R.id.goods_webview_progress);
        no_data_img = (ImageView) findViewById(R.id.no_data_img);

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This finishes at once and skips the WebView history that the back key walks
                // through in onKeyDown.
                finish();
            }
        });

        // Without a "title" extra, the title view keeps whatever text the layout gives it.
        if (getIntent().getStringExtra("title") != null) {
            center_title_txt.setText(getIntent().getStringExtra("title"));
        }
    }

    private void initInfo() {
        WebSettings webSettings = goods_webview.getSettings();
        // Without this, scripts on the loaded page do not run.
        webSettings.setJavaScriptEnabled(true);

        goods_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                goods_webview_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                goods_webview_progress.setVisibility(View.GONE);
            }

            // The no-data image is never hidden again by this class, so once an error has shown
            // it, it stays over the page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                goods_webview_progress.setVisibility(View.GONE);
                no_data_img.setVisibility(View.VISIBLE);
            }
        });
        goods_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress is a percentage from 0 to 100, so the bar moves from empty to full
                // as the page loads.
                goods_webview_progress.setProgress(newProgress);
            }
        });

        String url = getIntent().getStringExtra("url");
        // A banner without an address has nothing to load; the no-data image says so.
        if (url == null || url.equals("")) {
            goods_webview_progress.setVisibility(View.GONE);
            no_data_img.setVisibility(View.VISIBLE);
        } else {
            goods_webview.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while there is an earlier
        // page to go back to. With no history, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && goods_webview.canGoBack()) {
            goods_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
