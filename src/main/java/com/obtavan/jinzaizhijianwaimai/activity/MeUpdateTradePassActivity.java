/*
 * Changes the balance-payment trade password in two steps that share one input box, and the
 * confirm button's label records which step is current. While the label reads "下一步", onClick sends
 * the entered current password to user_trading. A "200" reply clears the box, hides the
 * forgot-password link, rewrites both tips and relabels the button "确定". With that label, onClick
 * checks the new password's length and initData sends it through edit_trading. Each request shows
 * a progress dialog that its own onAfter dismisses.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.MD5Util;

import okhttp3.Call;

/**
 * 我的钱包-修改交易密码
 */
public class MeUpdateTradePassActivity extends Activity implements View.OnClickListener{

    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private EditText pay_pass_edit;
    private TextView forget_trade_pass_txt;
    /**
     * Its text, not a separate field, decides which step onClick runs, so changing the label
     * strings in the layout or in onResponse also changes the flow.
     */
    private Button btn;
    private TextView tips_up_txt;
    private TextView tips_down_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_update_trade_pass);
        // Kept so the anonymous callbacks can pass this activity to toasts, dialogs and intents.
        context=this;
        initView();
        initInfo();
    }

    private void initView() {
        pay_pass_edit= (EditText) findViewById(R.id.pay_pass_edit);//支付密码输入框
        forget_trade_pass_txt= (TextView) findViewById(R.id.forget_trade_pass_txt);//忘记交易密码
        btn= (Button) findViewById(R.id.btn);//下一步/确认
        back_layout=(LinearLayout) findViewById(R.id.back_layout);
        center_title_txt= (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("修改交易密码");
        tips_up_txt= (TextView) findViewById(R.id.tips_up_txt);
        tips_down_txt= (TextView) findViewById(R.id.tips_down_txt);
    }

    /**
     * The forgot link, the confirm button and the back area all go to the one onClick below, which
     * tells them apart by view id.
     */
    private void initInfo() {
        forget_trade_pass_txt.setOnClickListener(this);
        btn.setOnClickListener(this);
        back_layout.setOnClickListener(this);
    }

    /**
     * Runs only from the "确定" step after the 5 to 12 character check, and sends the new password
     * with an empty second argument. On "200" it opens the result screen first. It then stores the
     * salted MD5 hash of the same box text as the saved balance-pay password and finishes. The box
     * still holds the new password at that point because nothing in this step clears it.
     */
    private void initData() {
        PRogDialog.showProgressDialog(context,"加载中...");//显示加载框
        AppAction.getInstance().edit_trading(pay_pass_edit.getText().toString(), "", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context,"网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Any code other than "200" keeps the user on this screen with the server's
                // message, so they can retry.
                if (response.getCode().equals("200")){//返回成功
                    Intent intent=new Intent(context,ShoppingOrderResultActivity.class);
                    intent.putExtra("result","修改成功");
                    startActivity(intent);
                    WXApplication.UserPF.savePasswordYuePay(MD5Util.toSaltedHash(pay_pass_edit.getText().toString()));
                    finish();
                }else{//失败
                    ToastUtils.show(context,response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();//消除加载框
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.forget_trade_pass_txt://忘记交易密码
                startActivity(new Intent(context,MeForgetTradePassActivity.class));
                break;
            case R.id.btn://下一步/确认
                // A label that matches neither string makes the button do nothing.
                if (btn.getText().toString().equals("下一步")){
                    if (pay_pass_edit.getText().toString().equals("")){
                        ToastUtils.show(context,"请输入余额支付密码");
                    }else{
                        PRogDialog.showProgressDialog(context,"加载中...");//显示加载框
                        AppAction.getInstance().user_trading(pay_pass_edit.getText().toString(), new JsonCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.show(context,"网络不给力~");
                            }

                            @Override
                            public void onResponse(BaseJsonEntity response, int id) {
                                if (response.getCode().equals("200")){//返回成功
                                    // Clearing the box here means the next tap reads only the new
                                    // password, not the old one.
                                    pay_pass_edit.setText("");
                                    forget_trade_pass_txt.setVisibility(View.INVISIBLE);
                                    tips_up_txt.setText("输入新交易密码");
                                    tips_down_txt.setText("提示：输入5-12位交易密码，用于余额支付");
                                    btn.setText("确定");
                                }else{//失败
                                    ToastUtils.show(context,response.getMessage());
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                PRogDialog.ProgressDialogDismiss();//消除加载框
                            }
                        });
                    }
                }else if (btn.getText().toString().equals("确定")){
                    // Empty is tested first, so an empty box gets the enter prompt rather than the
                    // too-short message. A 4-character entry is rejected as under 5 and a
                    // 13-character one as over 12, while 5 and 12 both pass.
                    if (pay_pass_edit.getText().toString().equals("")){
                        ToastUtils.show(context,"请输入余额支付密码");
                    }else if (pay_pass_edit.getText().toString().length()>12){
                        ToastUtils.show(context,"余额支付密码已超过12位");
                    }else if (pay_pass_edit.getText().toString().length()<5){
                        ToastUtils.show(context,"余额支付密码不能少于5位");
                    }else {
                        initData();//数据更新
                    }
                }
                break;
        }
    }
}
