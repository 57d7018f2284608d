/*
 * Lets the user pay a recharge amount through either the weixin or the zhifubao channel and hands
 * the payment to that channel's SDK. The amount arrives as the "balance" intent extra and the
 * channel is chosen by tapping one of two rows; the confirm button closes the amount-entry screen
 * and calls getRecharge. The paytype field in the server's reply picks the SDK path: 2 builds a
 * PayReq from paymessage and sends it through WXApplication.api, and 1 passes paymessage to a
 * PayTask on a worker thread. In both paths this screen finishes at once. The zhifubao result
 * comes back through mHandler, which opens OutSellRechageOkActivity with "success" or "fail".
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.WxPayEntity;
import com.obtavan.jinzaizhijianwaimai.util.PayResult;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.Map;

import okhttp3.Call;

public class MeRecharggingActivity extends Activity implements View.OnClickListener {
    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private ImageView weixin_img,zhifubao_img;
    private LinearLayout weixin_layout,zhifubao_layout;
    private Button ok_balance_btn;
    /**
     * This value is sent to the server as the channel. onClick sets "2" for the weixin row and "1"
     * for the zhifubao row; it starts as "2" because initInfo shows the weixin row as chosen.
     */
    private String type="2";
    /**
     * Amount to recharge; onCreate replaces the "0" default with the "balance" extra, and
     * getRecharge sends it unchanged to the server.
     */
    private String money="0";
    private TextView wallet_balance_txtview;
    /**
     * Tags the message that the zhifubao worker thread posts to mHandler; handleMessage acts only
     * on this value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_me_rechargging);
        context=this;
        money=getIntent().getStringExtra("balance");
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt=(TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("正在充值");
        weixin_img=(ImageView)findViewById(R.id.weixin_img);
        zhifubao_img=(ImageView)findViewById(R.id.zhifubao_img);
        ok_balance_btn=(Button)findViewById(R.id.ok_balance_btn);
        weixin_layout=(LinearLayout)findViewById(R.id.weixin_layout);
        zhifubao_layout=(LinearLayout)findViewById(R.id.zhifubao_layout);
        wallet_balance_txtview=(TextView)findViewById(R.id.wallet_balance_txtview);


    }
    private void initData(){
        back_layout.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
        zhifubao_layout.setOnClickListener(this);
        ok_balance_btn.setOnClickListener(this);
    }
    private void initInfo(){
        weixin_img.setImageResource(R.mipmap.selected1_sel);
        zhifubao_img.setImageResource(R.mipmap.selected1_no);
        // The amount is shown with ".00" appended, so an extra of "50" displays as "50.00".
        wallet_balance_txtview.setText(money+".00");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.weixin_layout:
                type="2";
                weixin_img.setImageResource(R.mipmap.selected1_sel);
                zhifubao_img.setImageResource(R.mipmap.selected1_no);
                break;
            case R.id.zhifubao_layout:
                type="1";
                zhifubao_img.setImageResource(R.mipmap.selected1_sel);
                weixin_img.setImageResource(R.mipmap.selected1_no);
                break;
            case R.id.ok_balance_btn:
                // This closes the amount-entry screen through its static field before the request.
                // The field is null once that screen has been destroyed.
                if (MeBalanceRechargeActivity.meBalanceRechargeActivity != null) {
                    MeBalanceRechargeActivity.meBalanceRechargeActivity.finish();
                }
                getRecharge();
                break;

        }
    }

    private void getRecharge(){
        PRogDialog.showProgressDialog(this, "充值中...");
        AppAction.getInstance().getRecharge(money,type, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if(response.getCode().equals("200")){
                    // The reply's paytype, not the type field that was sent, decides which SDK is
                    // used. A value other than 1 or 2 does nothing and leaves the screen open.
                    final int paytype=FastJsonUtils.getJsonInt(response.getObj(),"paytype");
                    if (paytype==2){
                        // The paymessage object is parsed into WxPayEntity, and each of its fields
                        // is copied one to one onto the PayReq.
                        WxPayEntity wxPayEntity=FastJsonUtils.parseObject(FastJsonUtils.getStr(response.getObj(), "paymessage"),WxPayEntity.class);
                        PayReq request = new PayReq();
                        request.appId=wxPayEntity.getAppid();
                        request.partnerId=wxPayEntity.getPartnerid();
                        request.prepayId=wxPayEntity.getPrepayid();
                        request.packageValue=wxPayEntity.getPackage1();
                        request.nonceStr=wxPayEntity.getNoncestr();
                        request.timeStamp=wxPayEntity.getTimestamp();
                        request.sign=wxPayEntity.getSign();

                        // Set before sendReq so that code reading this shared static field later
                        // can tell a recharge payment from an order payment.
                        WXApplication.wxPayTypeIsOrderOrRecharge="recharge";

                        WXApplication.api.sendReq(request);
                        // The screen closes straight after handing the request to the weixin app,
                        // and this activity never receives that payment's outcome.
                        finish();
                    }else if (paytype==1){
                        final String paymessage=FastJsonUtils.getStr(response.getObj(), "paymessage");
                       final String orderInfo =paymessage;
                        // payV2 blocks until the zhifubao flow ends, so it runs on its own thread
                        // and posts its result map back to the main thread through mHandler.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MeRecharggingActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        // Finishing does not stop the worker thread. mHandler stays attached to
                        // the main looper, so the result message is still handled and the result
                        // screen still starts.
                        finish();
                    }

                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }







    /**
     * Created by the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread that constructs the activity, the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Intent intent=new Intent(MeRecharggingActivity.this, OutSellRechageOkActivity.class);
                    // "9000" is the only status treated as success; any other status, including a
                    // missing one, takes the fail branch.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        intent.putExtra("result","success");
                        Toast.makeText(MeRecharggingActivity.this, "支付宝充值成功", Toast.LENGTH_SHORT).show();

                    } else {
                        intent.putExtra("result","fail");
                        Toast.makeText(MeRecharggingActivity.this, "支付宝充值失败", Toast.LENGTH_SHORT).show();
                    }
                    // The result screen starts in both cases, with the outcome in the "result"
                    // extra.
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        };
    };
}
