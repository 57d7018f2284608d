/*
 * Lets the user pick a withdrawal route. The Alipay and bank card icons open their own screens,
 * the record icon opens the withdrawal history, and the WeChat icon first runs a WeChat
 * authorization through the UMeng share SDK. onCreate sets up the views and then registers this
 * activity as the one click listener for all five controls, and onClick routes by view id. A
 * successful WeChat authorization forwards the account's openid, avatar URL and name to
 * MeWxPayActivity.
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

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class MeNewBalanceWithdrawActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout back_layout, right_pic_lin;
    private ImageView zhifubao_img, weixin_img, bankCard_img, right_title_img;
    private TextView center_title_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_new_balance_withdraw);
        context = this;
        initView();
        initLis();
        initData();
    }

    private void initView() {
        zhifubao_img = (ImageView) findViewById(R.id.zhifubao_img);
        weixin_img = (ImageView) findViewById(R.id.weixin_img);
        bankCard_img = (ImageView) findViewById(R.id.bankCard_img);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("提现");
        right_pic_lin = (LinearLayout) findViewById(R.id.right_pic_lin);
        right_title_img = (ImageView) findViewById(R.id.right_title_img);
        // The right title icon shows the record image; clicks on it are handled through its
        // enclosing right_pic_lin.
        right_title_img.setImageResource(R.mipmap.record);
    }

    private void initLis() {
        zhifubao_img.setOnClickListener(this);
        weixin_img.setOnClickListener(this);
        bankCard_img.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        right_pic_lin.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.zhifubao_img:
                startActivity(new Intent(context, MeAliPayActivity.class));
                break;
            case R.id.weixin_img:
                // The API instance is fetched with the application context, while this activity
                // hosts the authorization; the progress dialog opens in onStart and is dismissed
                // in each of the three outcome callbacks.
                UMShareAPI.get(this.getApplicationContext()).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        PRogDialog.showProgressDialog(context, "授权中...");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        ToastUtils.show(context, "授权成功");
                        PRogDialog.ProgressDialogDismiss();
                        // Prints each returned key to standard output, which shows what the
                        // platform supplied when an expected key is missing.
                        for (String key : data.keySet()
                                ) {
                            System.out.println("key= " + key);
                        }
                        // An exception while reading the data or starting the next screen is
                        // caught here, and the user is asked to retry instead of the app crashing.
                        try {
                            Log.i("weixin",data.get("openid"));
                            // MeWxPayActivity opens only when an openid came back; iconurl and
                            // name are passed on as returned, even if they are null.
                            if(data.get("openid")!=null) {
                                Intent intent1 = new Intent(context, MeWxPayActivity.class);
                                intent1.putExtra("openid", data.get("openid"));
                                intent1.putExtra("iconurl", data.get("iconurl"));
                                intent1.putExtra("name", data.get("name"));
                                startActivity(intent1);
                            }
                        } catch (Exception e) {
                            ToastUtils.show(context, "微信授权异常，请重试");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        PRogDialog.ProgressDialogDismiss();
                        ToastUtils.show(context, "授权失败，请重新授权");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        PRogDialog.ProgressDialogDismiss();
                        ToastUtils.show(context, "授权取消");
                    }
                });
                break;
            case R.id.bankCard_img:
                startActivity(new Intent(context, MeBalanceWithdrawActivity.class));
                break;
            case R.id.right_pic_lin:
                startActivity(new Intent(context, MeWithdrawRecordActivity.class));
                break;
        }
    }
}
