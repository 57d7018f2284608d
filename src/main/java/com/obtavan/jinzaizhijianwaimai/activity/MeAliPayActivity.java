/*
 * Withdraws account balance to an Alipay account in several gated steps. onResume fetches balance
 * and grade, caches both in WXApplication.UserPF, shows the balance and keeps it in balance for
 * the limit check. The confirm button checks, in order, that the amount is present, nonzero, at
 * most 20000, and no more than balance. It then requires the account fields to be filled and the
 * two account entries to match. A confirm popup leads to a trading-password popup; only when
 * user_trading returns 200 does initData submit withdrawal_wx. Every network call shows the shared
 * progress dialog and dismisses it in onAfter.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.obtavan.jinzaizhijianwaimai.util.CashierInputFilter;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

@SuppressWarnings("all")
public class MeAliPayActivity extends Activity implements View.OnClickListener{
    private Context context;
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private TextView can_tixian_money_txt;
    private EditText tixian_money_edit,zhifubao_zhanghao_edit,zhifubao_zhanghao_again_edit,zhifubao_name_edit;
    private Button tixian_ok_btn;
    /**
     * window is the confirm popup and window_pass the password popup; each is replaced whenever
     * its popup is built, and its cancel/ok listeners dismiss it through these fields.
     */
    private PopupWindow window,window_pass;
    /**
     * Stays null until the first balance reply arrives; set to "0" when that reply is not 200, so
     * any positive amount then fails the balance check.
     */
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_ali_pay);
        context=this;
        initView();
        initLis();
    }
    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("提现支付宝");
        can_tixian_money_txt=(TextView) findViewById(R.id.can_tixian_money_txt);
        tixian_money_edit=(EditText) findViewById(R.id.tixian_money_edit);
        zhifubao_zhanghao_edit=(EditText) findViewById(R.id.zhifubao_zhanghao_edit);
        zhifubao_zhanghao_again_edit=(EditText) findViewById(R.id.zhifubao_zhanghao_again_edit);
        zhifubao_name_edit=(EditText) findViewById(R.id.zhifubao_name_edit);
        tixian_ok_btn=(Button) findViewById(R.id.tixian_ok_btn);
    }

    private void initLis() {
        back_layout.setOnClickListener(this);
        tixian_ok_btn.setOnClickListener(this);

        //输入限制类
        InputFilter[] filters = new InputFilter[1];
        // setFilters replaces any filters already on the field, including ones set in the layout,
        // so CashierInputFilter is the only one applied.
        filters[0] = new CashierInputFilter();
        tixian_money_edit.setFilters(filters);
    }
    /******************************
     * 财务管理提现请求
     ************************************/
    private void initData() {
        // Dismissed in onAfter, which runs after either onError or onResponse.
        PRogDialog.showProgressDialog(context, "加载中...");
        // Sends the trimmed amount, the fixed argument "2" and the trimmed account entered in the
        // first account field.
        AppAction.getInstance().withdrawal_wx(tixian_money_edit.getText().toString().trim(),
                "2",zhifubao_zhanghao_edit.getText().toString().trim(),
                new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(context, "网络不给力~");
                    }

                    @Override
                    public void onResponse(BaseJsonEntity response, int id) {
                        if (response.getCode().equals("200")) {
                            ToastUtils.show(context,"提现请求已成功提交");
                            // Closes the screen only on success; other codes show the server
                            // message and keep the form for another try.
                            finish();
                        } else {
                            ToastUtils.show(context,response.getMessage());
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        PRogDialog.ProgressDialogDismiss();
                    }
                });
    }

    /******************************
     * 获取个人信息
     ************************************/
    @Override
    protected void onResume() {
        // Runs on every return to the screen as well as after onCreate, so the balance and the
        // limit check are refreshed each time.
        super.onResume();
        PRogDialog.showProgressDialog(MeAliPayActivity.this, "加载中");
        AppAction.getInstance().getUserBalanceAndLevel(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // On success both balance and grade are cached in UserPF, and the raw balance
                // string is shown as it arrived.
                if (response.getCode().equals("200")) {
                    balance= FastJsonUtils.getStr(response.getObj(), "balance");
                    String grade=FastJsonUtils.getStr(response.getObj(), "grade");
                    WXApplication.UserPF.saveUserBalance(balance);
                    WXApplication.UserPF.saveUserVipLevel(grade);
                    can_tixian_money_txt.setText("可提现金额 ¥"+balance);
                } else {
                    // Forces a zero balance so the withdrawal checks reject any positive amount
                    // until a later refresh succeeds.
                    balance="0";
                    ToastUtils.show(context, response.getMessage());
                    can_tixian_money_txt.setText("可提现金额 ¥0.00");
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
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.tixian_ok_btn:
                if (ValidateUtil.inNotNull(tixian_money_edit,"提现金额")) {
                    // The amount is parsed as a double for each comparison; for example, "0.00"
                    // parses to 0 and is rejected here.
                    if (Double.valueOf(tixian_money_edit.getText().toString().trim()) == 0) {
                        ToastUtils.show(context,"请输入正确的提现金额");
                    } else if (Double.valueOf(tixian_money_edit.getText().toString().trim()) > 20000) {
                        // An amount above the cap is reported here and the balance check is not
                        // reached.
                        ToastUtils.show(context,"提现金额不能大于20000元!");
                    } else if (balance == null || Double.valueOf(tixian_money_edit.getText().toString().trim()) > Double.valueOf(balance)) {
                        // 余额尚未获取到时按0处理
                        ToastUtils.show(context,"超过当前可提现金额!");
                    } else {
                        // All three text fields must be non-empty before the two account entries
                        // are compared.
                        if (ValidateUtil.inNotNull(zhifubao_zhanghao_edit, "支付宝账号")
                                && ValidateUtil.inNotNull(zhifubao_zhanghao_again_edit, "支付宝账号")
                                && ValidateUtil.inNotNull(zhifubao_name_edit, "支付宝认证姓名")){
                            // Both entries are trimmed before comparing, so a trailing space in
                            // one does not cause a mismatch.
                            if (zhifubao_zhanghao_edit.getText().toString().trim().equals(zhifubao_zhanghao_again_edit.getText().toString().trim())) {
                                showPopWindow();
                            } else {
                                ToastUtils.show(context,"支付宝账号输入不一致!");
                            }
                        }
                    }

                }
                break;
        }
    }
    /******************************
     * 确认提现弹窗
     ************************************/
    private void showPopWindow() {
        try {
            View popupView = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent; its size comes from the PopupWindow dimensions set below.
            popupView = inflater.inflate(R.layout.black_friends_pop, null);
            final TextView cancel_txt = (TextView) popupView
                    .findViewById(R.id.cancel_txt);
            final TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
            TextView name_txt = (TextView) popupView.findViewById(R.id.name_txt);
            name_txt.setText("确定要提现吗？");
            cancel_txt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(window!=null){
                        window.dismiss();
                    }
                }
            });
            // Closes this popup first, then opens the password popup, so only one of the two is on
            // screen at a time.
            ok_txt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(window!=null){
                        window.dismiss();
                    }
                    showPopWindow_yuePass();
                }
            });
            // Covers the whole screen; the background drawable tints the area behind the dialog
            // content.
            window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            // Focusable lets the popup take touch and key events ahead of the activity.
            window.setFocusable(true);
            window.update();
            // back_layout is used only as the anchor for a window token; the popup is centered
            // with no offset.
            window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
            // Closes any progress dialog still showing when the confirm popup appears.
            PRogDialog.ProgressDialogDismiss();
        } catch (Exception e) {
            // If building or showing the popup throws, the trace is printed and no popup appears.
            e.printStackTrace();
        }
    }
    /******************************
     * 交易密码
     ************************************/
    private void showPopWindow_yuePass() {
        // The flag is cleared before the toast, so the hint about the default trading password
        // appears only on the first use.
        if(WXApplication.UserPF.readIsFirstUseYuePay()){
            WXApplication.UserPF.saveIsFirstUseYuePay(false);
            Toast.makeText(context, "交易密码默认为登录密码，可在我的设置中修改", Toast.LENGTH_LONG).show();
        }
        View popupView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.yue_pay_password, null);
        final TextView cancel_txt = (TextView) popupView
                .findViewById(R.id.cancel_txt);
        final TextView ok_txt = (TextView) popupView
                .findViewById(R.id.ok_txt);
        final TextView pay_money_txt = (TextView) popupView
                .findViewById(R.id.pay_money_txt);
        final EditText pay_pass_edit = (EditText) popupView
                .findViewById(R.id.pay_pass_edit);
        pay_money_txt.setText(MathUtils.round2(tixian_money_edit.getText().toString().trim()));
        cancel_txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(window_pass!=null){
                    window_pass.dismiss();
                }
            }
        });
        ok_txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty password is rejected locally; the text is not trimmed, so spaces are
                // sent as typed.
                if(pay_pass_edit.getText().toString().equals("")){
                    ToastUtils.show(context,"请输入交易密码");
                }else{
                    PRogDialog.showProgressDialog(context, "加载中...");
                    // The trading password is verified on the server first; the withdrawal request
                    // itself goes out only from the success branch.
                    AppAction.getInstance().user_trading(pay_pass_edit.getText().toString(),
                            new JsonCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.show(context, "网络不给力~");
                                }

                                @Override
                                public void onResponse(BaseJsonEntity response, int id) {
                                    if (response.getCode().equals("200")) {
                                        if(window_pass!=null){
                                            window_pass.dismiss();
                                        }
                                        // Submits the withdrawal only after the password is
                                        // accepted; on failure the password popup stays open for
                                        // another attempt.
                                        initData();
                                    } else {
                                        ToastUtils.show(context,response.getMessage());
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
        // Needs focus (set below) so pay_pass_edit can take keyboard input.
        window_pass = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window_pass.setOutsideTouchable(true);
        window_pass.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window_pass.setFocusable(true);
        window_pass.update();
        window_pass.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
    }
}
