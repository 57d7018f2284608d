/*
 * Shows a web page whose address, optional title and optional shop id arrive as intent extras,
 * with JavaScript on and an "android" bridge object exposed to the page. onCreate first wires the
 * views and reads the extras in initView, then initInfo loads the page and configures the WebView,
 * and last it builds the gesture detector that dispatchTouchEvent feeds. When the caller passes
 * hideTitleLayout, the title bar gives way to a floating back button and a shop button. Tapping
 * the shop button gets the device location, asks the server for that shop's details and opens
 * OutSellCartActivity with them. Back presses step through the WebView history before closing the
 * activity, and JavaScript is switched off in onStop and back on in onResume.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.util.TimeUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.obtavan.jinzaizhijianwaimai.weight.ScrollWebView;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

public class WebActivity extends Activity {
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private LinearLayout title_layout;
    /**
     * Held as a field so the anonymous listeners and callbacks below, where this means the inner
     * object, still have the activity as a Context.
     */
    private Context context = this;
    /**
     * Set only when the intent carries a url extra; initInfo passes it to loadUrl, so initView
     * must fill it first, and onCreate's call order ensures that.
     */
    private String url;
    /**
     * Assigned in initInfo during onCreate, which runs before onResume and onStop can touch it.
     */
    private WebSettings webSettings;
    private ProgressBar activity_webview_progress;
    private ScrollWebView activity_webview;
    private ImageView no_data_img;
    private ImageView goToSee_img;
    private ImageView back_img;

    /**
     * Declared final with constant values so doResult can use them as switch case labels; onFling
     * picks one by the direction of a horizontal swipe.
     */
    final int RIGHT = 0;
    final int LEFT = 1;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initInfo();
        // Created last; touch events only arrive after onCreate returns, so dispatchTouchEvent
        // never finds it null.
        gestureDetector = new GestureDetector(this, onGestureListener);
    }

    private void initView() {
        activity_webview = (ScrollWebView) findViewById(R.id.activity_webview);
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




        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        goToSee_img = (ImageView) findViewById(R.id.goToSee_img);
        back_img = (ImageView) findViewById(R.id.back_img);
        goToSee_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or empty shop_id makes the tap do nothing, so no progress dialog is
                // opened.
                String shop_id = getIntent().getStringExtra("shop_id");
                if (shop_id == null||shop_id.equals("")){

                    return;
                }
                // The dialog is closed in onAfter of the request below, which runs after either
                // onResponse or onError.
                PRogDialog.showProgressDialog(context, "加载中...");
                LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
                    @Override
                    public void OnSuccess(double lng, double lat, String address) {

                        // Coordinates go to the server as strings, latitude first, built by
                        // concatenating with an empty string; the shop id is read from the intent
                        // again rather than from the local above.
                        AppAction.getInstance().takeout_shop_desc(lat + "", lng + "", getIntent().getStringExtra("shop_id"), "0", new JsonCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.show(context, "网络不给力~");

                            }

                            @Override
                            public void onResponse(BaseJsonEntity response, int id) {
                                // The response code is compared as text; any other code shows the
                                // server's message instead of opening the cart.
                                if (response.getCode().equals("200")) {
                                    // The shop record is a JSON string under "list" inside obj;
                                    // every field below is read from that string.
                                    String shop_desc = FastJsonUtils.getStr(response.getObj(), "list");
                                    String shop_name = FastJsonUtils.getStr(shop_desc, "shop_name");
                                    String shop_pic = FastJsonUtils.getStr(shop_desc, "pic");
                                    String shop_id = FastJsonUtils.getStr(shop_desc, "id");
                                    // The minimum order and the delivery fee are each forwarded
                                    // twice: once with a label prefix for display, and once as the
                                    // bare value under a _num key.
                                    String shop_qisong = "起送:¥" + FastJsonUtils.getStr(shop_desc, "price");
                                    String shop_qisong_num = FastJsonUtils.getStr(shop_desc, "price");
                                    String shop_peisong = "配送:¥" + FastJsonUtils.getStr(shop_desc, "feright_price");
                                    String shop_peisong_num = FastJsonUtils.getStr(shop_desc, "feright_price");
                                    String shop_distance = FastJsonUtils.getStr(shop_desc, "m");
                                    // Distance comes in metres from field m: "1500" parses to
                                    // 1500, which is at least 1000, so 1.5 goes through round2
                                    // with a km suffix; "850" becomes 850.0 through round2 with an
                                    // m suffix; a missing value, or one Integer.valueOf rejects
                                    // such as "850.5", falls back to the no-distance text.
                                    if (shop_distance == null) {
                                        shop_distance = "暂无距离";
                                    } else {
                                        try {
                                            int shop_distance_int = Integer.valueOf(shop_distance);
                                            if (shop_distance_int >= 1000) {
                                                double km = Double.valueOf(shop_distance) / 1000;
                                                shop_distance = MathUtils.round2(km + "") + "km";
                                            } else {
                                                shop_distance = MathUtils.round2(Double.valueOf(shop_distance) + "") + "m";
                                            }
                                        } catch (Exception e) {
                                            shop_distance = "暂无距离";
                                        }
                                    }
                                    String shop_detail = FastJsonUtils.getStr(shop_desc, "reduction");
                                    String shop_send_way = FastJsonUtils.getStr(shop_desc, "distribution");
                                    String shop_is_open = FastJsonUtils.getStr(shop_desc, "is_open");
                                    // open_time and stop_time are parsed by TimeUtil.getTimeList,
                                    // and the first two elements of each go to
                                    // isCurrentInTimeScope; if either parse returns null the shop
                                    // counts as open.
                                    int[] time_open = TimeUtil.getTimeList(FastJsonUtils.getStr(shop_desc, "open_time"));
                                    int[] time_stop = TimeUtil.getTimeList(FastJsonUtils.getStr(shop_desc, "stop_time"));
                                    boolean is_open;
                                    if (time_open != null && time_stop != null) {
                                        if (TimeUtil.isCurrentInTimeScope(time_open[0], time_open[1], time_stop[0], time_stop[1])) {
                                            is_open = true;
                                        } else {
                                            is_open = false;
                                        }
                                    } else {
                                        is_open = true;
                                    }
                                    // An is_open of "0" forces closed whatever the hours check
                                    // said, and any other value leaves the hours result alone, so
                                    // the flag can close a shop but never open it outside its
                                    // hours.
                                    if (shop_is_open.equals("0")) {
                                        is_open = false;
                                    }
                                    // shop_id here is the id from the response, which shadows the
                                    // click handler's local of the same name.
                                    Intent intent = new Intent(context, OutSellCartActivity.class);
                                    intent.putExtra("shop_name", shop_name);
                                    intent.putExtra("shop_pic", shop_pic);
                                    intent.putExtra("shop_id", shop_id);
                                    intent.putExtra("shop_qisong", shop_qisong);
                                    intent.putExtra("shop_qisong_num", shop_qisong_num);
                                    intent.putExtra("shop_peisong", shop_peisong);
                                    intent.putExtra("shop_peisong_num", shop_peisong_num);
                                    intent.putExtra("shop_distance", shop_distance);
                                    intent.putExtra("shop_detail", shop_detail);
                                    intent.putExtra("shop_send_way", shop_send_way);
                                    intent.putExtra("shop_is_open", is_open);
                                    intent.putExtra("shop_is_open", is_open);
                                    // The raw stop_time string goes along as the closing time, and
                                    // the price_num and block_price fields are passed through
                                    // unchanged.
                                    intent.putExtra("shop_close_time", FastJsonUtils.getStr(shop_desc, "stop_time"));
                                    intent.putExtra("tejia_num", FastJsonUtils.getStr(shop_desc, "price_num"));
                                    intent.putExtra("block_price", FastJsonUtils.getStr(shop_desc, "block_price"));
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(context, response.getMessage());
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                // Runs once the request ends either way, so the dialog opened
                                // before the location lookup is dismissed here.
                                PRogDialog.ProgressDialogDismiss();
                            }
                        });

                    }

                    @Override
                    public void OnFail() {
                        // On location failure only a toast is shown and no shop request is made.
                        ToastUtils.show(context, "定位失败，请检查网络设置或定位权限是否开启");

                    }
                }, true);
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating back button walks back through the page history first and closes
                // the activity only when there is none left, the same rule as onKeyDown.
                if (activity_webview.canGoBack()) {
                    activity_webview.goBack();
                } else {
                    finish();
                }
            }
        });


        // Any non-null hideTitleLayout value, such as the "yes" set by the banner adapter, swaps
        // the title bar for the floating back and shop buttons.
        if (getIntent().getStringExtra("hideTitleLayout") != null) {
            title_layout.setVisibility(View.GONE);
            goToSee_img.setVisibility(View.VISIBLE);
            back_img.setVisibility(View.VISIBLE);

        }

        // The title and url extras overwrite the text view and the field only when present.
        if (getIntent().getStringExtra("title") != null) {
            center_title_txt.setText(getIntent().getStringExtra("title"));
        }
        if (getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }

    }


    @SuppressLint("JavascriptInterface")
    private void initInfo() {

        activity_webview.loadUrl(url);

        webSettings = activity_webview.getSettings();
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // links to another app, and routes page events to WebClient.
        activity_webview.setWebViewClient(new WebClient());
        activity_webview_progress.setVisibility(View.GONE);
        webSettings.setJavaScriptEnabled(true);
        // Page script can call methods of androidinterface through the global name android; only
        // methods annotated with @JavascriptInterface are reachable from script.
        activity_webview.addJavascriptInterface(new androidinterface(), "android");

    }


    /**
     * Hides the progress bar when a page finishes and reveals the empty-state image when a load
     * fails.
     */
    public class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {//页面加载完成
            super.onPageFinished(view, url);
            activity_webview_progress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The empty-state image is shown over a failed load; this overload reports the error
            // code, description and failing URL.
            no_data_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bridge object registered as android in initInfo; the WebView calls zhifucard with four
     * string arguments on a background thread, not the UI thread.
     */
    class androidinterface {
        @JavascriptInterface
        public void zhifucard(String pay_type, String u_id, String sale_price, String all_price) {


        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes back a page while history exists and is consumed; otherwise
        // the activity handles it normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && activity_webview.canGoBack()) {
            activity_webview.goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // JavaScript stays off while the activity is not visible; onResume, which also runs after
        // the first onCreate, turns it on again.
        webSettings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webSettings.setJavaScriptEnabled(true);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only the horizontal displacement from the fling's start to its end decides: from x
            // 50 to x 220 gives 170, above 100, so RIGHT; from 220 to 50 gives -170, so LEFT;
            // anything within 100 of zero picks neither.
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            Log.w("tag", "x>" + x);
            Log.w("tag", "y>" + y);
            Log.w("tag", "velocityX>" + velocityX);
            Log.w("tag", "velocityY>" + velocityY);
            if (x > 100) {
                doResult(RIGHT);
                Log.w("tag", "RIGHT>" + x);
            }
            if (x < -100) {
                Log.w("tag", "LEFT>" + x);
                doResult(LEFT);
            }
            // Reports the fling as handled whether or not it crossed the threshold.
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's answer becomes this activity's result for events that reach it.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event once, and the web view still gets every event (the
        // release that ends a fling too).
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Receives RIGHT or LEFT from onFling; any other value matches no case.
     */
    public void doResult(int action) {
        switch (action) {
            case RIGHT:


                break;
            case LEFT:

                break;
        }
    }

}
