/*
 * Shows the result screen after a takeaway payment or an edit, chosen by the "result" string
 * extra, and offers a coupon share after a successful payment. Tapping the share image stores the
 * current second in the time field and calls goShareData. goShareData shows a loading dialog and
 * reports a share key to the server through AppAction. Only a "200" reply goes on to beginShare,
 * which rebuilds the same key from the stored time to form the share link and opens the share
 * panel.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.network.ApiUrl;

import okhttp3.Call;

import static com.obtavan.jinzaizhijianwaimai.app.WXApplication.UserPF;

/**
 * desc: 外卖支付结果反馈页
 */
public class ShoppingOrderResultActivity extends Activity {

    private ImageView result_img;
    private LinearLayout back_layout;
    private TextView look_order_txt;
    private TextView center_title_txt;
    private Context context;
    private ImageView share_img;
    private LinearLayout introduce_lin;
    /**
     * Unix time in seconds from the last share tap. It is kept in a field so that goShareData's
     * key and beginShare's link, built in two separate steps, carry the same stamp.
     */
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_order_result);
        context = this;
        initView();
    }


    private void initView() {
        result_img = (ImageView) findViewById(R.id.result_img);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        // The raw result extra is also the page title, so the string that picks the branch below
        // is the one the user reads.
        center_title_txt.setText(getIntent().getStringExtra("result"));
        look_order_txt = (TextView) findViewById(R.id.look_order_txt);
        share_img = (ImageView) findViewById(R.id.share_img);
        introduce_lin = (LinearLayout) findViewById(R.id.introduce_lin);
        // Only these three exact strings are handled. Success shows the order link, share image
        // and intro block. Failure and 修改成功 each use their own top image and hide all three. Any
        // other value keeps the layout's defaults for the image and visibility.
        if (getIntent().getStringExtra("result").equals("支付成功")) {
            result_img.setImageResource(R.mipmap.zhifu_cg_top);
            look_order_txt.setVisibility(View.VISIBLE);
            share_img.setVisibility(View.VISIBLE);
            introduce_lin.setVisibility(View.VISIBLE);
        } else if (getIntent().getStringExtra("result").equals("支付失败")){
            result_img.setImageResource(R.mipmap.zhifu_sb_top);
            look_order_txt.setVisibility(View.GONE);
            share_img.setVisibility(View.GONE);
            introduce_lin.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("result").equals("修改成功")){
            result_img.setImageResource(R.mipmap.transaction_success);
            look_order_txt.setVisibility(View.GONE);
            share_img.setVisibility(View.GONE);
            introduce_lin.setVisibility(View.GONE);
        }
        look_order_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the takeaway order list and closes this page, so pressing back does not
                // return to the result.
                startActivity(new Intent(context, OutSellOrderActivity.class));
                finish();
            }
        });

        share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds, not milliseconds, stored in the field for beginShare to reuse.
                time = System.currentTimeMillis() / 1000;
                // The key is the time followed directly by the user id, with no separator.
                // Example: time 1000 and user id "7" give "/10007".
                String urlcoupon = "/" + time + UserPF.readUserId();
                goShareData(urlcoupon);
            }
        });
    }

    /**
     * Builds the share page from the wm_share API address plus the same "/time+userId" key that
     * goShareData reported, with a fixed title, description and coupon thumbnail. It then opens
     * the Umeng share panel for Sina, QQ, WeChat and WeChat Moments. It relies on the time stored
     * by the last share tap.
     */
    private void beginShare() {
        String urlcoupon="/"+time+UserPF.readUserId();
        UMWeb web = new UMWeb(ApiUrl.getInstance().getApi("wm_share") + urlcoupon);
        web.setDescription("吃的容易，点的简单，你想要的尽在指间外卖。");
        web.setTitle("指间外卖邀你抢优惠券啦！！！");
        web.setThumb(new UMImage(context, R.mipmap.daijinquan));

        new ShareAction(ShoppingOrderResultActivity.this)
                .setDisplayList(SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("来自尽在指间app的分享")
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // The result page closes as soon as a share starts, so the later callbacks
                        // run against a finishing activity.
                        finish();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {


                        Log.d("plat", "platform" + platform);

                        // Success and cancel both hide the share image, while an error leaves it
                        // visible.
                        share_img.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {

                        Log.d("plat", "platform" + platform);

                        try {
                            // The failure toast names the platform. Any exception while showing it
                            // is dropped, so the error logging below still runs.
                            Toast.makeText(context, platform + " 分享失败，请检查该应用是否安装或重试", Toast.LENGTH_SHORT).show();
                        } catch (Exception E) {
                        }
                        if (t != null) {
                            Log.i("偏口鱼app", "throw:" + t.getMessage());
                        }

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        share_img.setVisibility(View.GONE);
                    }
                }).open();
    }


    /**
     * Reports the share key to the server before sharing. url is expected to begin with "/"
     * because its first character is cut off. Code "200" triggers beginShare, any other code
     * toasts the server's message, and a network failure toasts a generic notice.
     */
    public void goShareData(final String url) {
        PRogDialog.showProgressDialog(context, "加载中...");
        // Example: "/10007" is sent as "10007".
        AppAction.getInstance().wm_share_ok(url.substring(1,url.length()), new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    beginShare();
                } else {
                    ToastUtils.show(context, response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after onError or onResponse, so the loading dialog opened above is closed
                // on both paths.
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }

}
