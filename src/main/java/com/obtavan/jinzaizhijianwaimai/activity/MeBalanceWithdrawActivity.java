/*
 * Lets the user withdraw their account balance to a bank card. Each time the screen resumes, it
 * fetches the balance and VIP grade, saves them through UserPF and shows the balance. It then
 * requests the latest withdrawal record and uses it to prefill the form. Tapping the submit button
 * runs a chain of validation steps; passing all of them opens a confirm popup and then a password
 * popup. The password is checked with the server, and only when that succeeds is the withdrawal
 * submitted; a successful withdrawal closes the screen. Both popups are stored in the shared
 * `window` field, so each dismiss call acts on whichever popup was created last.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.entity.MeRechargeRecordEntity;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 账号余额取现Activity
 */

public class MeBalanceWithdrawActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the activity itself, so the anonymous callbacks can use it for toasts, dialogs and
     * the inflater.
     */
    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private ImageView right_title_img;
    private LinearLayout right_pic_lin;
    // 可提现金额 当前账号余额
    private TextView enable_recharge_money_txtview;
    // 提现金额
    private EditText tixinjine_edit;
    // 银行卡号
    private EditText yinhangkahao_edit;
    // 开户行名称
    private EditText kaihuhangmingcheng_edit;
    // 预留手机号
    private EditText yuliushoujihao_edit;
    // 持卡人姓名
    private EditText chikarenxingming_edit;
    // 立即提现
    private Button next_btn;

    /**
     * Overwritten by each showPopWindow_yue* method, so dismiss calls in both popups and in the
     * withdrawal callback act on the popup shown last.
     */
    private PopupWindow window;

    /**
     * Raw balance string from the server. It is assigned only on a successful balance response and
     * stays null until then; submit treats null as "out of range".
     */
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the listeners are attached to views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_balance_withdraw);
        context = this;
        initView();
        initData();
        initInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog opened here is not closed in this callback; it is closed by
        // getPresentationRecord's onAfter, which this request's onAfter starts.
        PRogDialog.showProgressDialog(this,"加载中...");
        // Runs on every resume, including the return from the record screen, so the balance is
        // refreshed and the form fields are prefilled again, replacing what was typed.
        AppAction.getInstance().getUserBalanceAndLevel(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context,"网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // The code is compared as the string "200". Any other code shows 0.00 without
                // touching the balance field.
                if(response.getCode().equals("200")){
                    balance = FastJsonUtils.getStr(response.getObj(),"balance");
                    String grade = FastJsonUtils.getStr(response.getObj(),"grade");
                    WXApplication.UserPF.saveUserBalance(balance);
                    WXApplication.UserPF.saveUserVipLevel(grade);
                    enable_recharge_money_txtview.setText(balance);
                }else{
                    ToastUtils.show(context,"网络不给力~");
                    enable_recharge_money_txtview.setText("0.00");
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Chained here so that the record request starts only after the balance request
                // has finished.
                getPresentationRecord();
            }
        });
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("余额提现");

        right_pic_lin = (LinearLayout) findViewById(R.id.right_pic_lin);
        right_title_img = (ImageView) findViewById(R.id.right_title_img);
        // This header icon opens the withdrawal record list; see the right_pic_lin case in
        // onClick.
        right_title_img.setImageResource(R.mipmap.record);

        enable_recharge_money_txtview = (TextView) findViewById(R.id.enable_recharge_money_txtview);

        tixinjine_edit = (EditText) findViewById(R.id.tixinjine_edit);
        yinhangkahao_edit = (EditText) findViewById(R.id.yinhangkahao_edit);
        kaihuhangmingcheng_edit = (EditText) findViewById(R.id.kaihuhangmingcheng_edit);
        yuliushoujihao_edit = (EditText) findViewById(R.id.yuliushoujihao_edit);
        chikarenxingming_edit = (EditText) findViewById(R.id.chikarenxingming_edit);

        next_btn = (Button) findViewById(R.id.next_btn);
    }

    private void initData() {
        // All three click listeners go through the single onClick switch.
        back_layout.setOnClickListener(this);
        right_pic_lin.setOnClickListener(this);
        next_btn.setOnClickListener(this);
    }

    private void initInfo() {
    }
    //获取最新一条提现记录
    private void getPresentationRecord() {
        // Only the first element of the returned list is used, as the latest record; an empty or
        // null list leaves the form as it is.
        AppAction.getInstance().getPresentationRecord("1", new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络不给力~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if(response.getCode().equals("200")){
                    List<MeRechargeRecordEntity> data = FastJsonUtils.getObjectsList(response.getObj(), MeRechargeRecordEntity.class);
                    if(data!=null&&data.size()!=0){
                        MeRechargeRecordEntity entity = data.get(0);
                        // The stored money must be a numeric string. It is cut to an int for the
                        // amount field, so "150.75" shows as 150.
                        double money = Double.valueOf(entity.getMoney());
                        tixinjine_edit.setText(""+(int)money);
                        yinhangkahao_edit.setText(entity.getBank_card());
                        kaihuhangmingcheng_edit.setText(entity.getBank());
                        yuliushoujihao_edit.setText(entity.getTel());
                        chikarenxingming_edit.setText(entity.getName());
                    }
                }else{
                    // Non-200 responses show the server's own message here, not the generic
                    // network text.
                    ToastUtils.show(context,response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Closes the progress dialog opened in onResume.
                PRogDialog.ProgressDialogDismiss();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.next_btn:
                // 余额提现
                if (ValidateUtil.inNotNull(tixinjine_edit, "提现金额")) {
                    // Accepts digits with an optional decimal part, or a leading dot: "12", "12.",
                    // "12.5" and ".5" pass, while "-3", "1e2" and "1.2.3" fail. The break leaves
                    // the switch.
                    if (!tixinjine_edit.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                        ToastUtils.show(context,"请输入正确的提现金额");
                        break;
                    }
                    // The regex above guarantees this parse succeeds; ".5" becomes 0.5 and "12."
                    // becomes 12.0.
                    double input_balance = Double.valueOf(tixinjine_edit.getText().toString());
                    // The balance check comes before the limit check. With a balance of "5.00", an
                    // input of 8 reports "out of range" rather than the 10~20000 message.
                    if(balance == null || input_balance>Double.valueOf(balance)){
                       ToastUtils.show(context,"超出可提现范围");
                    }else if((input_balance<10)||(input_balance>20000)){
                        ToastUtils.show(context,"提现金额只能在10~20000元之间");
                    }else {
                        if (ValidateUtil.inNotNull(yinhangkahao_edit, "银行卡号")) {
                            // Only the length is checked here: 22 or more characters are rejected,
                            // and any shorter non-empty text passes.
                            if(yinhangkahao_edit.getText().toString().length()>21){
                                ToastUtils.show(context,"请输入正确的银行卡号");
                            }else{
                                if (ValidateUtil.inNotNull(kaihuhangmingcheng_edit, "开户行名称")) {
                                    // The whole bank name must be characters in the U+4E00–U+9FA5
                                    // range. "中国银行" passes, but "ICBC" and "中国 银行" fail, because
                                    // the space is outside the range.
                                    if(kaihuhangmingcheng_edit.getText().toString().matches("[\u4e00-\u9fa5]+")&&!ValidateUtil.containsEmoji(kaihuhangmingcheng_edit.getText().toString())){
                                        // There is no toast in this branch when the phone check
                                        // fails.
                                        if(ValidateUtil.isPhoneNum(yuliushoujihao_edit)){
                                            if (ValidateUtil.inNotNull(chikarenxingming_edit, "持卡人姓名")) {
                                                // The holder name follows the same characters-only
                                                // rule as the bank name.
                                                if(chikarenxingming_edit.getText().toString().matches("[\u4e00-\u9fa5]+")&&!ValidateUtil.containsEmoji(chikarenxingming_edit.getText().toString())) {
                                                    // 弹出确认提现窗口
                                                    showPopWindow_yue();
                                                }else{
                                                    ToastUtils.show(context,"请输入正确的姓名");
                                                }
                                            }
                                        }
                                    }else{
                                        ToastUtils.show(context,"请输入正确的开户行名称");
                                    }

                                }
                            }
                        }
                    }
                }

                break;

            case R.id.right_pic_lin:
                // 跳转到提现记录
                Intent intent_jilu = new Intent(context, MeWithdrawRecordActivity.class);
                startActivity(intent_jilu);
                break;

            default:
                break;
        }
    }

    /**
     * trading is the password that user_trading has just accepted. It is sent with the current
     * text of all five fields, and the amount is sent exactly as typed, without rounding.
     */
    private void getWithdrawals(String trading) {
        // Closed by this request's onAfter.
        PRogDialog.showProgressDialog(this, "正在提现...");
        AppAction.getInstance().getWithdrawals(trading,tixinjine_edit.getText().toString(),yinhangkahao_edit.getText().toString(), kaihuhangmingcheng_edit.getText().toString(), yuliushoujihao_edit.getText().toString(), chikarenxingming_edit.getText().toString(), new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {

                Log.e("偏口鱼","提现接口"+response.getObj());
                if (response.getCode().equals("200")) {
                    // Dismisses the password popup held in window before finishing. On failure the
                    // popup stays open, so the user can try again.
                    if (window != null) {
                        window.dismiss();
                    }
                    Toast.makeText(context, "提现成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });

    }

    private void showPopWindow_yue() {
        // Confirm step: cancel only dismisses the popup, while ok dismisses it and opens the
        // password popup.
        View popupView = LayoutInflater.from(context).inflate(R.layout.jiaoyi_pay_ok, null);

        TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
        TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);

        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null) {
                    window.dismiss();
                }
            }
        });

        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null) {
                    window.dismiss();
                }
                showPopWindow_yuePass();
            }
        });

        // A full-screen popup over a semi-transparent dark background. Being focusable lets the
        // password field take keyboard input, and touches outside dismiss it.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setFocusable(true);
        window.update();
        // back_layout serves only as the anchor view; Gravity.CENTER with zero offsets centres the
        // popup on screen.
        window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
    }

    private void showPopWindow_yuePass() {
        // The flag is cleared before the toast, so the default-password hint appears only on the
        // first use.
        if(WXApplication.UserPF.readIsFirstUseYuePay()){
            WXApplication.UserPF.saveIsFirstUseYuePay(false);
            Toast toast = Toast.makeText(context, "交易密码密码默认为登录密码，可在我的设置中修改", Toast.LENGTH_LONG);
            toast.show();
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.jiaoyi_pay_password, null);

        TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
        TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
        TextView pay_money_txt = (TextView) popupView.findViewById(R.id.pay_money_txt);

        final EditText pay_pass_edit = (EditText) popupView.findViewById(R.id.pay_pass_edit);

        // Shows the typed amount formatted by MathUtils.round2.
        pay_money_txt.setText(MathUtils.round2(tixinjine_edit.getText().toString()));

        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null) {
                    window.dismiss();
                }
            }
        });

        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is blocked; a password made only of spaces is still sent.
                if(pay_pass_edit.getText().toString().equals("")) {
                    ToastUtils.show(context, "请输入交易密码");
                }else {


                    PRogDialog.showProgressDialog(context, "加载中...");
                    AppAction.getInstance().user_trading(pay_pass_edit.getText().toString(), new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(context, "网络不给力~");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            if (response.getCode().equals("200")) {
                                // The password is read again at response time and sent a second
                                // time, together with the withdrawal.
                                getWithdrawals(pay_pass_edit.getText().toString());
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
            }
        });

        // Replaces the confirm popup in window, so every later dismiss call targets this password
        // popup.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window.setFocusable(true);
        window.update();
        window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share SDK, which needs them to finish its own
        // flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
