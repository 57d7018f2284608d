/*
 * Withdraws money to a WeChat account in three steps. onResume fetches the balance and grade,
 * caches both through WXApplication.UserPF and shows the balance. onClick checks the typed amount
 * against zero, a 20000 cap and that balance, then opens a confirm popup. Its OK button opens a
 * password popup; when user_trading answers 200, initData sends the withdrawal with the amount and
 * the "openid" extra, and a 200 answer closes the screen. The avatar, name and openid all come
 * from the launching intent's extras.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.MathUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.util.CashierInputFilter;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;

/**
 * 微信提现页面
 */

public class MeWxPayActivity extends Activity implements View.OnClickListener {
    private Context context;
    private ImageView wx_icon_img;
    private TextView wx_name_txt, can_tixian_money_txt;
    private EditText tixian_money_edit;
    private Button tixian_ok_btn;

    private LinearLayout back_layout;
    /**
     * Hold the confirm and password popups so their own buttons can dismiss them; each is replaced
     * by a new PopupWindow every time its popup is shown.
     */
    private PopupWindow window;
    private PopupWindow window_pass;

    /**
     * Last balance fetched in onResume, as returned by the server. It is set to "0" when the
     * server answers with a non-200 code, so any positive amount then fails the balance check in
     * onClick; it stays null until an answer arrives or after a network error, which that check
     * treats the same way.
     */
    private String balance;

    private TextView center_title_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_wx);
        context = this;

        initView();
        initLis();
    }


    private void initView() {
        wx_icon_img = (ImageView) findViewById(R.id.wx_icon_img);
        wx_name_txt = (TextView) findViewById(R.id.wx_name_txt);
        can_tixian_money_txt = (TextView) findViewById(R.id.can_tixian_money_txt);
        tixian_money_edit = (EditText) findViewById(R.id.tixian_money_edit);
        tixian_ok_btn = (Button) findViewById(R.id.tixian_ok_btn);

        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("提现微信");

    }


    private void initLis() {
        tixian_ok_btn.setOnClickListener(this);
        back_layout.setOnClickListener(this);

        // setFilters replaces any filters set in the layout, so CashierInputFilter is the only one
        // on the amount box.
        InputFilter[] filters = {new CashierInputFilter()};
        tixian_money_edit.setFilters(filters);

        // The avatar from the "iconurl" extra shows the placeholder image while it loads and is
        // cropped to a circle.
        Glide.with(context).load(getIntent().getStringExtra("iconurl")).placeholder(R.mipmap.special_a).bitmapTransform(new CropCircleTransformation(this)).into(wx_icon_img);
        wx_name_txt.setText(getIntent().getStringExtra("name"));

    }

    /**
     * Reads the amount from the box at send time, not from the value checked in onClick, so the
     * text in the box when the password is accepted is what gets withdrawn.
     */
    private void initData() {
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().withdrawal_wx(tixian_money_edit.getText().toString().trim(), "1", getIntent().getStringExtra("openid"), new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(final BaseJsonEntity response, int id) {
                // On 200 the screen closes; on any other code the server's message is shown and
                // the user stays here.
                if (response.getCode().equals("200")) {
                    ToastUtils.show(context, "提现请求已成功提交");
                    finish();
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


    /**
     * Runs each time the screen comes back to the front, so balance and the shown amount are
     * fetched again after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PRogDialog.showProgressDialog(this, "加载中");
        AppAction.getInstance().getUserBalanceAndLevel(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    // The same balance string is cached, shown and later parsed in onClick; it is
                    // not rounded here, while the failure branch shows the fixed text "0.00".
                    balance = FastJsonUtils.getStr(response.getObj(), "balance");
                    String grade = FastJsonUtils.getStr(response.getObj(), "grade");
                    WXApplication.UserPF.saveUserBalance(balance);
                    WXApplication.UserPF.saveUserVipLevel(grade);

                    can_tixian_money_txt.setText("可提现金额 ¥" + balance);
                } else {
                    balance = "0";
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_ok_btn:
                // The numeric checks run only when ValidateUtil.inNotNull returns true for the
                // amount box.
                if (ValidateUtil.inNotNull(tixian_money_edit, "提现金额")) {
                    // The checks run in order and the first match wins: "0.00" parses to 0.0 and
                    // is rejected, "20000" passes the cap because only greater amounts fail, and
                    // "20000.01" is rejected; with balance "150.5", an amount of "150.50" is
                    // equal, not greater, so the confirm popup opens.
                    if (Double.valueOf(tixian_money_edit.getText().toString().trim()) == 0.0) {
                        ToastUtils.show(context, "请输入正确的提现金额");
                    } else if (Double.valueOf(tixian_money_edit.getText().toString().trim()) > Double.valueOf(20000)) {
                        ToastUtils.show(context, "提现金额不能大于20000元!");
                    } else if (balance == null || Double.valueOf(tixian_money_edit.getText().toString().trim()) > Double.valueOf(balance)) {
                        ToastUtils.show(context, "超过当前可提现金额!");
                    } else {
                        showPopWindow();
                    }
                }
                break;
            case R.id.back_layout:
                finish();
                break;
        }

    }


    /**
     * Shows a full-screen confirm popup; cancel only dismisses it, and OK dismisses it before
     * opening the password popup, so the two are never shown together.
     */
    private void showPopWindow() {
        try {
            View popupView = LayoutInflater.from(context).inflate(R.layout.black_friends_pop, null);
            TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
            TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
            TextView name_txt = (TextView) popupView.findViewById(R.id.name_txt);

            name_txt.setText("确定要提现吗？");

            cancel_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null)
                        window.dismiss();
                }
            });

            ok_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null)
                        window.dismiss();
                    //请输入交易密码
                    showPopWindow_yuePass();
                }
            });

            // MATCH_PARENT in both directions makes the translucent background cover the whole
            // screen behind the dialog content.
            window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
            // Focusable lets the popup take key input, such as the back key, while it is showing.
            window.setFocusable(true);
            window.update();
            window.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
            // Closes any progress dialog still open before the user answers.
            PRogDialog.ProgressDialogDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopWindow_yuePass() {
        // The flag is cleared before the toast, so the default-password hint appears only on the
        // first use recorded in UserPF.
        if (WXApplication.UserPF.readIsFirstUseYuePay()) {
            WXApplication.UserPF.saveIsFirstUseYuePay(false);
            Toast.makeText(context, "交易密码默认为登录密码，可在我的设置中修改", Toast.LENGTH_LONG).show();
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.yue_pay_password, null);
        TextView cancel_txt = (TextView) popupView.findViewById(R.id.cancel_txt);
        TextView ok_txt = (TextView) popupView.findViewById(R.id.ok_txt);
        TextView pay_money_txt = (TextView) popupView.findViewById(R.id.pay_money_txt);

        final EditText pay_pass_edit = (EditText) popupView.findViewById(R.id.pay_pass_edit);

        // Shows the amount passed through MathUtils.round2, so the figure shown can differ in
        // format from the raw text that initData sends.
        pay_money_txt.setText(MathUtils.round2(tixian_money_edit.getText().toString().trim()));

        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window_pass != null)
                    window_pass.dismiss();
            }
        });

        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty password is refused; the text is neither trimmed here nor below,
                // so spaces are sent as typed.
                if (pay_pass_edit.getText().toString().equals("")) {
                    ToastUtils.show(context, "请输入交易密码");
                } else {
                    PRogDialog.showProgressDialog(context, "加载中...");
                    // The password is checked first, and the withdrawal request goes out only
                    // after a 200 answer; on a failure the popup stays open with the server's
                    // message so the user can try again.
                    AppAction.getInstance().user_trading(pay_pass_edit.getText().toString(), new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(context, "网络不给力~");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            if (response.getCode().equals("200")) {
                                if (window_pass != null)
                                    window_pass.dismiss();
                                initData();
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

        window_pass = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window_pass.setOutsideTouchable(true);
        window_pass.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));
        window_pass.setFocusable(true);
        window_pass.update();

        window_pass.showAtLocation(back_layout, Gravity.CENTER, 0, 0);
    }


}
