/*
 * Shows the user's wallet balance and links to the recharge, withdrawal and consumption-record
 * screens. onCreate binds the views and click listeners once. onResume fetches balance and grade
 * again each time the screen comes to the front, so returning from recharge or withdrawal shows a
 * fresh figure. A successful reply is also written to WXApplication.UserPF.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

/**
 * 我的钱包
 */
public class MeWalletActivity extends Activity implements View.OnClickListener{

    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private TextView wallet_balance_txtview;
    private LinearLayout wallet_recharge_lin;
    private LinearLayout wallet_withdrawals_txtview;
    private LinearLayout wallet_consumption_txtview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_wallet);
        context=this;
        initView();
        // Despite its name this only attaches click listeners; the network load is in initInfo.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume rather than in onCreate, so each return to this screen issues a
        // new request and opens a new progress dialog.
        initInfo();
    }

    private void initView() {
        back_layout=(LinearLayout) findViewById(R.id.back_layout);
        center_title_txt= (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("我的钱包");
        wallet_balance_txtview= (TextView) findViewById(R.id.wallet_balance_txtview);//余额
        wallet_recharge_lin= (LinearLayout) findViewById(R.id.wallet_recharge_lin);//充值
        wallet_withdrawals_txtview= (LinearLayout) findViewById(R.id.wallet_withdrawals_txtview);//提现
        wallet_consumption_txtview= (LinearLayout) findViewById(R.id.wallet_consumption_txtview);//消费记录
    }

    private void initData() {
        back_layout.setOnClickListener(this);
        wallet_recharge_lin.setOnClickListener(this);
        wallet_withdrawals_txtview.setOnClickListener(this);
        wallet_consumption_txtview.setOnClickListener(this);
    }

    private void initInfo() {
        // The dialog opened here is closed by the callback's onAfter.
        PRogDialog.showProgressDialog(this, "加载中");
        AppAction.getInstance().getUserBalanceAndLevel(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context,"网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Both values are read by key from the reply's obj and saved to preferences before
                // the balance text is updated.
                if (response.getCode().equals("200")){
                    String balance = FastJsonUtils.getStr(response.getObj(), "balance");
                    String grade = FastJsonUtils.getStr(response.getObj(), "grade");
                    WXApplication.UserPF.saveUserBalance(balance);
                    WXApplication.UserPF.saveUserVipLevel(grade);
                    wallet_balance_txtview.setText(balance);
                }else {
                    ToastUtils.show(context,"网络不给力~");
                    wallet_balance_txtview.setText("0.00");
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.wallet_recharge_lin://充值
                startActivity(new Intent(context,MeBalanceRechargeActivity.class));
                break;
            case R.id.wallet_withdrawals_txtview://提现
                startActivity(new Intent(context,MeNewBalanceWithdrawActivity.class));
                break;
            case R.id.wallet_consumption_txtview://消费记录
                Intent intent=new Intent(context,MeConsumptionRecordActivity.class);
                intent.putExtra("record_type","2");
                startActivity(intent);
                break;
        }
    }
}
