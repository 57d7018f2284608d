/*
 * Binds a phone number and password to an account once a server-sent verification code has been
 * matched. Tapping the code button validates the phone and calls getCode. A 200 reply stores the
 * returned code in okCode and starts the countdown on that button. Tapping bind validates phone,
 * password and code, compares the typed code with okCode, and only on a match calls goRegiste with
 * reg_type and th_id from the launching intent. A 200 reply there saves phone and password to
 * WXApplication.UserPF and finishes with result code 1, handing reg_type and th_id back to the
 * caller.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.util.CheckSIMcard;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.CountDownButton;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

@SuppressWarnings("all")
public class LoginBindingActivity extends Activity implements View.OnClickListener {

    private Context context;
    private ImageView back_img;
    private EditText user_tel_edit, user_yanzheng_edit, user_pass_edit;
    private Button register_get_code_btn, binding_btn;
    /**
     * Created with the field, but it needs init(context, button) in initView before getCode can
     * call start().
     */
    private CountDownButton downBtn = new CountDownButton();
    /**
     * Holds the code from the last successful getCode reply, replaced on each new fetch, and
     * compared against the typed code before binding.
     */
    private String okCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_binding_activity);
        context = this;
        // initView must run before initData, since initData attaches listeners to the views it
        // looks up.
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        back_img = (ImageView) findViewById(R.id.back_img);
        user_tel_edit = (EditText) findViewById(R.id.user_tel_edit);
        user_yanzheng_edit = (EditText) findViewById(R.id.user_yanzheng_edit);
        user_pass_edit = (EditText) findViewById(R.id.user_pass_edit);
        register_get_code_btn = (Button) findViewById(R.id.register_get_code_btn);
        binding_btn = (Button) findViewById(R.id.binding_btn);

        // Ties the countdown to the get-code button, so the downBtn.start() in getCode's success
        // path runs on this button.
        downBtn.init(context, register_get_code_btn);
    }


    private void initData() {
        back_img.setOnClickListener(this);
        register_get_code_btn.setOnClickListener(this);
        binding_btn.setOnClickListener(this);
    }

    private void initInfo() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.register_get_code_btn:
                // No request is sent unless ValidateUtil.isPhoneNum accepts the phone field.
                if (ValidateUtil.isPhoneNum(user_tel_edit)) {
                    getCode();
                }
                break;
            case R.id.binding_btn:
                if (ValidateUtil.isPhoneNum(user_tel_edit)
                        && ValidateUtil.inNotNull(user_pass_edit, "密码")
                        && ValidateUtil.inNotNull(user_yanzheng_edit, "验证码")) {
                    // The trimmed input must equal okCode exactly; for example, typing " 1234 "
                    // matches a stored "1234".
                    if (user_yanzheng_edit.getText().toString().trim().equals(okCode)) {
                        // reg_type and th_id are read from the intent that started this screen and
                        // passed through unchanged to the request and the result.
                        goRegiste(getIntent().getStringExtra("reg_type"), getIntent().getStringExtra("th_id"));
                    } else {
                        ToastUtils.show(context, "验证码错误");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定
     */
    private void goRegiste(final String reg_type, final String th_id) {
        final String user_tel = user_tel_edit.getText().toString().trim();
        final String user_password = user_pass_edit.getText().toString().trim();
        // Defaults to "2" and becomes "1" only when CheckSIMcard.isTrueMobile returns true; the
        // value is sent as the isHaveOperator argument.
        String isHaveOperator = "2";
        if (CheckSIMcard.isTrueMobile(getApplicationContext()))
            isHaveOperator = "1";
        AppAction.getInstance().registe(user_tel, user_password, reg_type, th_id, user_yanzheng_edit.getText().toString().trim(), isHaveOperator, new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // Only codes "200" and "400" are handled; any other code leaves the screen as it
                // is with no message.
                if (response.getCode().equals("200")) {
                    ToastUtils.show(context, "绑定成功");
                    WXApplication.UserPF.saveUserName(user_tel);
                    WXApplication.UserPF.saveUserPassword(user_password);
                    Intent i = new Intent(context, LoginActivity.class);
                    i.putExtra("reg_type", reg_type);
                    i.putExtra("th_id", th_id);
                    // The caller receives result code 1 with reg_type and th_id as extras; the
                    // credentials are already saved to UserPF above.
                    setResult(1, i);
                    finish();
                } else if (response.getCode().equals("400")) {
                    ToastUtils.show(context, response.getMessage());
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        final String user_tel = user_tel_edit.getText().toString().trim();
        AppAction.getInstance().getCode(user_tel, "1", new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                if (response.getCode().equals("200")) {
                    ToastUtils.show(context, "验证码已下发，请等待...");
                    // Reads the "code" field of the reply object, which is what the bind button
                    // later checks the typed code against.
                    okCode = FastJsonUtils.getStr(response.getObj(), "code");
                    downBtn.start();
                } else if (response.getCode().equals("400")) {
                    ToastUtils.show(context, response.getMessage());
                }
            }
        });
    }
}
