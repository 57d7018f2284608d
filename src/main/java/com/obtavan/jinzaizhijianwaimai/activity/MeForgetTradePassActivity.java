/*
 * Resets the user's trade password through a phone verification code. The phone field must match
 * the stored user name before getCode requests a code; a 200 reply stores the returned code in
 * okCode and starts the countdown on the request button. Submitting with binding_btn checks the
 * phone again, requires a password and a code, and compares the entered code with okCode before
 * calling edit_trading. On success, the new password is stored locally as a hash and the screen
 * closes. Each request shows a progress dialog that its onAfter dismisses.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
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
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.CountDownButton;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;
import com.zhy.http.okhttp.utils.MD5Util;

import okhttp3.Call;

public class MeForgetTradePassActivity extends Activity implements View.OnClickListener {
    private Context context;

    private LinearLayout back_layout;
    private TextView center_title_txt;

    private EditText user_tel_edit, user_yanzheng_edit, user_pass_edit;
    private Button register_get_code_btn, binding_btn;
    /**
     * Bound to the code button in initView; start is called only after the server accepts a code
     * request.
     */
    private CountDownButton downBtn = new CountDownButton();//验证码获取按钮对象

    /**
     * Holds the code from the latest successful getCode reply; a submit goes ahead only when the
     * trimmed entry equals it.
     */
    private String okCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_forget_trade_pass);

        context = this;

        initView();
        initLis();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("忘记交易密码");
        user_tel_edit = (EditText) findViewById(R.id.user_tel_edit);
        user_yanzheng_edit = (EditText) findViewById(R.id.user_yanzheng_edit);
        user_pass_edit = (EditText) findViewById(R.id.user_pass_edit);
        register_get_code_btn = (Button) findViewById(R.id.register_get_code_btn);
        binding_btn = (Button) findViewById(R.id.binding_btn);
        // init must come after the button is found, since the helper is given that view.
        downBtn.init(context, register_get_code_btn);
    }

    private void initLis() {
        back_layout.setOnClickListener(this);
        register_get_code_btn.setOnClickListener(this);
        binding_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            //获取验证码信息
            case R.id.register_get_code_btn:
                if (ValidateUtil.isPhoneNum(user_tel_edit)) {
                    // The number is compared with the stored user name, which the mismatch message
                    // treats as the registered number.
                    if (user_tel_edit.getText().toString().equals(WXApplication.UserPF.readUserName())) {
                        getCode();
                    } else {
                        ToastUtils.show(context, "手机号与注册号码不一致！");
                    }
                }
                break;
            //修改交易密码提交信息
            case R.id.binding_btn:
                if (ValidateUtil.isPhoneNum(user_tel_edit)) {
                    if (user_tel_edit.getText().toString().equals(WXApplication.UserPF.readUserName())) {
                        // The checks run in order and the first failure stops the submit: phone
                        // format, match with the stored account, non-empty password and code, then
                        // the code match.
                        if (ValidateUtil.inNotNull(user_pass_edit, "密码") && ValidateUtil.inNotNull(user_yanzheng_edit, "验证码")) {
                            // The code is checked here against okCode before any request is sent;
                            // a mismatch only shows a toast.
                            if(user_yanzheng_edit.getText().toString().trim().equals(okCode)){
                                PRogDialog.showProgressDialog(context, "加载中...");
                                // The password goes out as typed, while the code is trimmed.
                                AppAction.getInstance().edit_trading(user_pass_edit.getText().toString(), user_yanzheng_edit.getText().toString().trim(), new JsonCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastUtils.show(context, "网络不给力~");
                                    }

                                    @Override
                                    public void onResponse(BaseJsonEntity response, int id) {
                                        if (response.getCode().equals("200")) {
                                            // The locally stored hash is made from the trimmed
                                            // password and is written before the screen finishes.
                                            WXApplication.UserPF.savePasswordYuePay(MD5Util.toSaltedHash(user_pass_edit.getText().toString().trim()));
                                            ToastUtils.show(context, "交易密码已重置");
                                            finish();
                                        }else {
                                            ToastUtils.show(context, response.getMessage());
                                        }
                                    }
                                    @Override
                                    public void onAfter(int id) {
                                        super.onAfter(id);
                                        PRogDialog.ProgressDialogDismiss();
                                    }
                                });
                            }else {
                                ToastUtils.show(context, "验证码错误");
                            }
                        }
                    } else {
                        ToastUtils.show(context, "手机号与注册号码不一致！");
                    }
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String user_tel = user_tel_edit.getText().toString().trim();
        PRogDialog.showProgressDialog(context, "加载中...");
        AppAction.getInstance().getCode(user_tel, "2", new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Only 200 and 400 are handled. A 200 saves the code and starts the countdown, a
                // 400 shows the server message, and any other code changes nothing except that the
                // dialog closes.
                if (response.getCode().equals("200")) {
                    ToastUtils.show(context, "验证码已下发，请等待...");
                    okCode = FastJsonUtils.getStr(response.getObj(), "code");
                    downBtn.start();
                } else if (response.getCode().equals("400")) {
                    ToastUtils.show(context, response.getMessage());
                }
            }

            @Override
            public void onAfter(int id) {
                // Closes the dialog opened before the request, once the call has finished.
                super.onAfter(id);
                PRogDialog.ProgressDialogDismiss();
            }
        });
    }
}
