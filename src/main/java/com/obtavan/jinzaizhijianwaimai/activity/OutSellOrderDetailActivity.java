/*
 * Shows the details of one takeout order inside a WebView and offers the actions that fit the
 * order's state. onCreate reads the order from the launch intent under ORDER_ENTITY, then initView
 * decides which controls appear from order_type, ecaluation, distribution, ptel and user_refund,
 * and initInfo loads the order's page with JavaScript enabled. Every click goes through one
 * onClick switch: back, a status screen, a refund confirmation popup that posts wmuser_refund, the
 * evaluation screen whose result triggers a reload, a shop entry that gets the location, then the
 * shop description, then opens the cart screen, and a call popup. The window field holds whichever
 * popup is current, and JavaScript is switched off in onStop and back on in onResume.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderEntity;
import com.obtavan.jinzaizhijianwaimai.util.LocationUtil;
import com.obtavan.jinzaizhijianwaimai.util.TimeUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

/**
 * 类描述： 订单详情页界面
 */
public class OutSellOrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout back_layout;
    private TextView center_title_txt;

    /**
     * Intent key for the order entity: read in onCreate and written again when the status and
     * evaluation screens are started.
     */
    public static final String ORDER_ENTITY = "ORDER_ENTITY";
    private Context context;
    private ImageView right1_title_img;
    /**
     * Holds the popup currently shown, either refund or call; both popup builders assign it and
     * every close path dismisses through it, so only the latest popup can be reached.
     */
    private PopupWindow window;
    private WebView activity_webview;
    /**
     * Assigned in initInfo and used by onStop and onResume to switch JavaScript; initInfo runs in
     * onCreate, so the lifecycle order guarantees it is set by then.
     */
    private WebSettings webSettings;
    private ProgressBar activity_webview_progress;
    private LinearLayout paotui_detail_lin, tuikuan_ll;
    private LinearLayout more_state_ll;
    private Button button;
    /**
     * The order shown on this screen; nearly every method dereferences it, so the activity depends
     * on the ORDER_ENTITY extra being present.
     */
    private OutSellOrderEntity entity;
    private ImageView no_data_img;
    private ImageView right_title_img;
    private String state;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outsell_order_detail);
        context = this;
        // The entity must be read before initView and initInfo, since both use it straight away.
        entity = (OutSellOrderEntity) getIntent().getSerializableExtra(ORDER_ENTITY);
        initView();
        initInfo();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        paotui_detail_lin = (LinearLayout) findViewById(R.id.paotui_detail_lin);
        more_state_ll = (LinearLayout) findViewById(R.id.more_state_ll);
        tuikuan_ll = (LinearLayout) findViewById(R.id.tuikuan_ll);
        button = (Button) findViewById(R.id.button);
        activity_webview = (WebView) findViewById(R.id.activity_webview);
        activity_webview_progress = (ProgressBar) findViewById(R.id.activity_webview_progress);
        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        center_title_txt.setText("订单详情");
        right1_title_img = (ImageView) findViewById(R.id.right1_title_img);
        right1_title_img.setImageResource(R.mipmap.telephone);
        right_title_img = (ImageView) findViewById(R.id.right_title_img);
        right_title_img.setImageResource(R.mipmap.shangjia);
        back_layout.setOnClickListener(this);
        more_state_ll.setOnClickListener(this);
        tuikuan_ll.setOnClickListener(this);
        right1_title_img.setOnClickListener(this);
        right_title_img.setOnClickListener(this);
        button.setOnClickListener(this);
        paotui_detail_lin.setVisibility(View.VISIBLE);
        // The evaluate button starts hidden; only the unevaluated order-type "9" case below
        // reveals it.
        button.setVisibility(View.INVISIBLE);

        try {
            // Order types "1" and "2" keep the state set above: no evaluate button and the phone
            // icon left as the layout defines it.
            if (entity.getOrder_type().equals("1") || entity.getOrder_type().equals("2")) {

            } else if (entity.getOrder_type().equals("9")) {// 0为未评价，评价订单
                // An ecaluation of "0" marks the order as not yet evaluated, so the button is
                // shown; tapping it opens the evaluation screen.
                if (entity.getEcaluation().equals("0")) {
                    button.setVisibility(View.VISIBLE);
                    button.setText("去评价");
                }

                // The phone icon is shown only when distribution is "1" and a courier number
                // exists; for example distribution "1" with ptel "0" leaves it hidden.
                if (entity.getDistribution().equals("1") && !entity.getPtel().equals("0")) {
                    right1_title_img.setVisibility(View.VISIBLE);
                }
            } else if (!entity.getOrder_type().equals("4")) {

                // Every other type except "4" uses the same phone-icon rule; type "4" never gets
                // the icon here.
                if (entity.getDistribution().equals("1") && !entity.getPtel().equals("0")) {
                    right1_title_img.setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {
            // A null field in the checks above lands here, is logged, and setup goes on to the
            // refund check.
            Log.i("示例异常", e.getMessage());
        }

        // 其他情况显示
        if (entity.getUser_refund().equals("0") && !entity.getOrder_type().equals("4")
                && !entity.getOrder_type().equals("9")
                && !entity.getOrder_type().equals("8")) {
            // The refund row shows only when user_refund is "0" and the type is not "4", "8" or
            // "9"; for example user_refund "0" with type "3" shows it, and type "8" hides it.
            tuikuan_ll.setVisibility(View.VISIBLE);
        } else {
            tuikuan_ll.setVisibility(View.GONE);
        }

    }

    /**
     * 申请退款
     */
    private void showPopWindow_tuikuan() {
        // Builds a full-screen confirmation popup; only its OK path sends the refund request.
        try {
            View menuView = LayoutInflater.from(context).inflate(R.layout.black_friends_pop, null);
            TextView cancel_txt = (TextView) menuView.findViewById(R.id.cancel_txt);
            TextView ok_txt = (TextView) menuView.findViewById(R.id.ok_txt);
            TextView name_txt = (TextView) menuView.findViewById(R.id.name_txt);
            name_txt.setText("确定要退款吗？");
            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the popup and sends nothing.
                    if (null != window) {
                        window.dismiss();
                    }
                }
            });
            ok_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog opened here is closed in onAfter, together with the
                    // popup.
                    PRogDialog.showProgressDialog(context, "加载中...");
                    AppAction.getInstance().wmuser_refund(entity.getId(), new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(context, "网络不给力~");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            // Code "200" means the request was accepted; hiding the row stops a
                            // second request from this screen. Any other code shows the server's
                            // message.
                            if (response.getCode().equals("200")) {
                                tuikuan_ll.setVisibility(View.GONE);
                                ToastUtils.show(context, "已提交退款申请");
                            } else {
                                ToastUtils.show(context, response.getMessage());
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            // Cleanup for this request is placed here, so the popup and progress
                            // dialog close from one spot.
                            super.onAfter(id);
                            if (null != window) {
                                window.dismiss();
                            }
                            PRogDialog.ProgressDialogDismiss();
                        }
                    });
                }
            });

            // 创建 PopupWindow 对象
            window = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置点击窗口外边窗口消失
            window.setOutsideTouchable(true);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x55000000);
            // 设置弹出窗体的背景
            window.setBackgroundDrawable(dw);
            // 设置此参数获得焦点，否则无法点击
            window.setFocusable(true);
            // Applies the settings above before the popup is shown.
            window.update();
            // 居中显示
            window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
            // Closes any progress dialog still open when the popup appears.
            PRogDialog.ProgressDialogDismiss();
        } catch (Exception e) {
            // A failure while building the popup is only printed, and no popup appears.
            e.printStackTrace();
        }

    }

    /**
     * 联系
     */
    private void showPopWindow_callPhone() {
        // 一个自定义的布局，作为显示的内容
        View menuView = LayoutInflater.from(context).inflate(R.layout.call_phone_pop, null);
        // The full-screen container gets the same listener below, and its case only closes the
        // popup, so tapping outside the buttons dismisses it.
        LinearLayout all_lin = (LinearLayout) menuView.findViewById(R.id.all_lin);

        Button connect_shop_btn = (Button) menuView.findViewById(R.id.connect_shop_btn);//联系商家

        Button connect_peisong_btn = (Button) menuView.findViewById(R.id.connect_peisong_btn);//联系配送员

        Button connect_kefu_btn = (Button) menuView.findViewById(R.id.connect_kefu_btn);//联系客服

        // 商家电话
        final String shop_tel = entity.getShop_tel();
        // A null or empty shop number hides its button, so call never receives a missing shop
        // number.
        if (shop_tel == null || shop_tel.equals("")) {
            connect_shop_btn.setVisibility(View.GONE);
        }
        // 配送员电话
        final String peisong_tel = entity.getPtel();

        // A courier number of "0" counts as no number, the same rule initView uses for the title
        // phone icon.
        if (peisong_tel == null || peisong_tel.equals("") || peisong_tel.equals("0")) {
            connect_peisong_btn.setVisibility(View.GONE);

        }
        // 客服电话
        final String kefu_tel = ApiUrl.getInstance().getApi("four_tel");
        // The customer-service number comes from the ApiUrl configuration under "four_tel", not
        // from the order.
        if (kefu_tel == null || kefu_tel.equals("")) {
            connect_kefu_btn.setVisibility(View.GONE);
        }

        // One listener dispatches by view id; each call case opens the dialer first and then
        // closes the popup.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.all_lin:
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    case R.id.connect_shop_btn: //联系商家
                        call(shop_tel);
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    case R.id.connect_peisong_btn: //联系配送员
                        call(peisong_tel);
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                    case R.id.connect_kefu_btn: //联系客服
                        call(kefu_tel);
                        if (null != window) {
                            window.dismiss();
                        }
                        break;
                }
            }
        };
        // 设置按钮监听
        all_lin.setOnClickListener(itemsOnClick);
        connect_shop_btn.setOnClickListener(itemsOnClick);
        connect_peisong_btn.setOnClickListener(itemsOnClick);
        connect_kefu_btn.setOnClickListener(itemsOnClick);

        if (null != window) {
            // Closes a popup that is already open before the field is replaced, so the earlier one
            // is not left on screen with no reference.
            window.dismiss();
        }
        // 创建 PopupWindow 对象
        window = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置点击窗口外边窗口消失
        window.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x55000000);
        // 设置弹出窗体的背景
        window.setBackgroundDrawable(dw);
        // 设置此参数获得焦点，否则无法点击
        window.setFocusable(true);
        window.update();
        // 居中显示
        window.showAtLocation(back_layout,
                Gravity.CENTER, 0, 0);
    }

    /**
     * 打开拨号界面
     */
    private void call(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // the user still confirms it. For example, phone "123" gives the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @SuppressLint("JavascriptInterface")
    private void initInfo() {
        // The page address comes from the order entity; the client set next reports when loading
        // finishes and when it fails.
        activity_webview.loadUrl(entity.getUrl());

        webSettings = activity_webview.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        activity_webview.setWebViewClient(new WebClient());
        webSettings.setJavaScriptEnabled(true);
        // Exposes an androidinterface instance to page scripts as the global object "android"; its
        // only method has an empty body.
        activity_webview.addJavascriptInterface(new androidinterface(), "android");
    }

    /**
     * Page callbacks: a finished load hides the progress bar, and a load error shows the no-data
     * image on top.
     */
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
            // The WebView itself stays visible; the image is only shown, never hidden, in this
            // class.
            no_data_img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.more_state_ll:
                // The status screen receives the order id, the whole entity and the courier id
                // taken from getMarki; SHOW_MAP is added only for types "6" and "8".
                Intent in = new Intent(OutSellOrderDetailActivity.this, OutSellMoreStateActivity.class);
                in.putExtra("ORDER_ID", entity.getId());
                if (entity.getOrder_type().equals("6") || entity.getOrder_type().equals("8")) {
                    in.putExtra("SHOW_MAP", true);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable(ORDER_ENTITY, entity);
                in.putExtras(bundle);
                in.putExtra("peisongyuan_id", entity.getMarki());
                startActivity(in);

                break;
            case R.id.tuikuan_ll: // 退款
                showPopWindow_tuikuan();
                break;
            case R.id.button:
                Intent intent = new Intent(OutSellOrderDetailActivity.this, OutSellOrderEvaluationActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable(ORDER_ENTITY, entity);
                intent.putExtras(bundle1);
                // Request code 1; onActivityResult looks only at the result code, and 10 means
                // evaluation is done.
                startActivityForResult(intent, 1);
                break;
            case R.id.right_title_img: //进入商家

                // The shop id comes from this activity's launch intent, not from the order entity;
                // without it, tapping the shop icon does nothing.
                final String sp_id = getIntent().getStringExtra("shop_id");
                if (sp_id != null && !sp_id.equals("")) {
                    PRogDialog.showProgressDialog(context, "加载中...");
                    // The location comes first because the shop description request needs the
                    // coordinates; the progress dialog shown above is closed in both the success
                    // and the failure path.
                    LocationUtil.getLocation(new LocationUtil.OnGetLocationLis() {
                        @Override
                        public void OnSuccess(double lng, double lat, String address) {

                            // Latitude goes before longitude, each turned into a string by
                            // concatenation, and the shop id is read again from the launch intent.
                            AppAction.getInstance().takeout_shop_desc("" + lat, "" + lng,//经纬度坐标
                                    getIntent().getStringExtra("shop_id"), "0", new JsonCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            ToastUtils.show(context, "网络不给力~");
                                        }

                                        @Override
                                        public void onResponse(BaseJsonEntity response, int id) {
                                            if (response.getCode().equals("200")) {
                                                // 商家信息
                                                String shop_desc = FastJsonUtils.getStr(response.getObj(), "list");

                                                Log.i("示例app", "订单详情页商品详情" + shop_desc);
                                                String shop_name = FastJsonUtils.getStr(shop_desc, "shop_name");

                                                String shop_pic = FastJsonUtils.getStr(shop_desc, "pic");

                                                String shop_id = FastJsonUtils.getStr(shop_desc, "id");

                                                // The minimum order and delivery prices are each
                                                // kept twice, as labelled display text and as the
                                                // raw number string for the cart screen.
                                                String shop_qisong = "起送:¥" + FastJsonUtils.getStr(shop_desc, "price");

                                                String shop_qisong_num = FastJsonUtils.getStr(shop_desc, "price");

                                                String shop_peisong = "配送:¥" + FastJsonUtils.getStr(shop_desc, "feright_price");

                                                String shop_peisong_num = FastJsonUtils.getStr(shop_desc, "feright_price");

                                                // The distance field "m" is in metres. Integer
                                                // values of at least 1000 become kilometres: "1530"
                                                // gives 1530 / 1000 = 1.53, rounded by round2 and
                                                // followed by "km". Smaller values keep "m", and a
                                                // non-integer such as "850.5" fails Integer.valueOf
                                                // and falls back to "暂无距离".
                                                String shop_distance = FastJsonUtils.getStr(shop_desc, "m");
                                                String price_num = FastJsonUtils.getStr(shop_desc, "price_num");
                                                if (shop_distance == null) {
                                                    shop_distance = "暂无距离";
                                                } else {
                                                    try {
                                                        if (Integer.valueOf(shop_distance) >= 1000) {
                                                            shop_distance = MathUtils.round2("" + Double.valueOf(shop_distance) / 1000) + "km";
                                                        } else {
                                                            shop_distance = MathUtils.round2("" + Double.valueOf(shop_distance)) + "m";
                                                        }
                                                    } catch (Exception e) {
                                                        shop_distance = "暂无距离";
                                                    }
                                                }
                                                String shop_detail = FastJsonUtils.getStr(shop_desc, "reduction");

                                                String shop_send_way = FastJsonUtils.getStr(shop_desc, "distribution");
                                                String shop_is_open = FastJsonUtils.getStr(shop_desc, "is_open");

                                                // Opening and closing times are parsed into int
                                                // arrays whose first two elements feed the
                                                // time-scope check; if either parse returns null,
                                                // is_open stays true.
                                                int[] time_open = TimeUtil.getTimeList(FastJsonUtils.getStr(shop_desc, "open_time"));
                                                int[] time_stop = TimeUtil.getTimeList(FastJsonUtils.getStr(shop_desc, "stop_time"));

                                                boolean is_open = true;

                                                if (time_open != null && time_stop != null) {
                                                    boolean existnow = TimeUtil.isCurrentInTimeScope(time_open[0],
                                                            time_open[1], time_stop[0], time_stop[1]);

                                                    if (existnow) {//true说明在营业时间内
                                                        is_open = true;
                                                    } else {
                                                        is_open = false;
                                                    }
                                                }

                                                // An is_open of "0" from the server forces closed,
                                                // whatever the hours check decided.
                                                if (shop_is_open.equals("0")) {
                                                    is_open = false;
                                                }

                                                // The cart screen gets the shop data gathered above,
                                                // with the open state as a boolean.
                                                Intent intent = new Intent(context, OutSellCartActivity.class);
                                                // 商店名称
                                                intent.putExtra("shop_name", shop_name);
                                                // 商店图片
                                                intent.putExtra("shop_pic", shop_pic);
                                                // 商店id
                                                intent.putExtra("shop_id", shop_id);
                                                // 商店起送显示
                                                intent.putExtra("shop_qisong", shop_qisong);
                                                // 商店起送数值，用来比较的
                                                intent.putExtra("shop_qisong_num", shop_qisong_num);
                                                // 商店配送
                                                intent.putExtra("shop_peisong", shop_peisong);
                                                // 商店配送
                                                intent.putExtra("shop_peisong_num", shop_peisong_num);
                                                // 商店距离
                                                intent.putExtra("shop_distance", shop_distance);
                                                // 商店优惠
                                                intent.putExtra("shop_detail", shop_detail);
                                                // 商家配送方式
                                                intent.putExtra("shop_send_way", shop_send_way);
                                                // 商家营业状态
                                                intent.putExtra("shop_is_open", is_open);
                                                // 商家营业状态
                                                intent.putExtra("shop_is_open", is_open);
                                                // The raw closing-time string is passed too, so the
                                                // cart screen can show it.
                                                intent.putExtra("shop_close_time", FastJsonUtils.getStr(shop_desc, "stop_time"));
                                                intent.putExtra("tejia_num", price_num);
                                                startActivity(intent);

                                            } else {
                                                ToastUtils.show(context, response.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onAfter(int id) {
                                            super.onAfter(id);
                                            // Closes the progress dialog after the shop request,
                                            // whatever its outcome.
                                            PRogDialog.ProgressDialogDismiss();
                                        }
                                    });
                        }

                        @Override
                        public void OnFail() {
                            // When location fails, no shop request is sent, so the dialog must be
                            // closed here.
                            ToastUtils.show(context, "定位失败，请检查网络设置或定位权限是否开启");
                            PRogDialog.ProgressDialogDismiss();
                        }
                    }, true);
                }

                break;
            case R.id.right1_title_img:
                showPopWindow_callPhone();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 hides the evaluate button and reloads the page so it shows the evaluated
        // order.
        if (resultCode == 10) {
            button.setVisibility(View.INVISIBLE);
            activity_webview.reload();
        }
    }

    /**
     * Bridge object reachable from page scripts as "android"; the page can call zhifucard, but the
     * call changes nothing.
     */
    class androidinterface {

        /**
         * 供页面脚本调用，当前不做处理
         *
         * @param pay_type   支付方式
         * @param u_id       用户id
         * @param sale_price 支付金额
         * @param all_price  总价
         */
        @JavascriptInterface
        public void zhifucard(String pay_type, String u_id, String sale_price, String all_price) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back through the page history while there is one; only then does the
        // default key handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity_webview.canGoBack()) {
            activity_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Page scripts cannot run while the screen is not visible; onResume turns them back on.
        webSettings.setJavaScriptEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, when JavaScript is already on from
        // initInfo.
        webSettings.setJavaScriptEnabled(true);
    }
}
