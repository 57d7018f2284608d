/*
 * Handles sign-in, either by phone number and password or through QQ, WeChat or Sina
 * authorization, and stores the returned profile in WXApplication.UserPF. Clicks on the login
 * button and the three platform rows all end in goLogin, which sends the entered fields plus a
 * login type and third-party id through AppAction. A third-party login the server reports as
 * unbound opens LoginBindingActivity. When that screen returns, onActivityResult calls goLogin
 * again with the extras it sends back. A successful login saves the profile, marks the user as
 * logged in, sets a push alias and closes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.util.JPushUtil;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.Map;

import okhttp3.Call;

/**
 * One listener, onClick, serves every clickable view and branches on the view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private Button login_btn;
    private Button regist_btn;
    private LinearLayout QQ_login_linlayout;
    private LinearLayout WX_login_linlayout;
    private LinearLayout SINA_login_linlayout;
    private TextView forget_passwd_txtview;
    private EditText user_tel_edit;
    private EditText user_passwd_edit;
    /**
     * Holds this activity, assigned in onCreate, so the anonymous network and authorization
     * callbacks can show toasts and build intents.
     */
    private Context context;
    private ImageView back_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call
        // cannot move below the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        context = this;
        // initView must run before initInfo, because initInfo attaches listeners to the views
        // found here and would otherwise hit null fields.
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        login_btn = (Button) findViewById(R.id.login_btn);
        regist_btn = (Button) findViewById(R.id.regist_btn);
        QQ_login_linlayout = (LinearLayout) findViewById(R.id.QQ_login_linlayout);
        WX_login_linlayout = (LinearLayout) findViewById(R.id.WX_login_linlayout);
        SINA_login_linlayout = (LinearLayout) findViewById(R.id.SINA_login_linlayout);
        forget_passwd_txtview = (TextView) findViewById(R.id.forget_passwd_txtview);
        user_tel_edit = (EditText) findViewById(R.id.user_tel_edit);
        user_passwd_edit = (EditText) findViewById(R.id.user_passwd_edit);
        back_img = (ImageView) findViewById(R.id.back_img);
    }

    private void initData() {
    }

    private void initInfo() {
        login_btn.setOnClickListener(this);
        QQ_login_linlayout.setOnClickListener(this);
        WX_login_linlayout.setOnClickListener(this);
        SINA_login_linlayout.setOnClickListener(this);
        forget_passwd_txtview.setOnClickListener(this);
        back_img.setOnClickListener(this);
        regist_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a user name stored while another screen was in front fills the
        // phone field on return. An empty stored name leaves whatever was typed.
        if (!WXApplication.UserPF.readUserName().equals("")) {
            user_tel_edit.setText(WXApplication.UserPF.readUserName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                LoginActivity.this.finish();
                break;
            case R.id.login_btn:
                // The request is sent only when both checks return true. Type "0" with id "0" is
                // the plain account login described in goLogin's parameter doc.
                if (ValidateUtil.isPhoneNum(user_tel_edit) && ValidateUtil.inNotNull(user_passwd_edit, "密码")) {
                    goLogin("0", "0");
                }
                break;
            case R.id.regist_btn:
                startActivity(new Intent(context, RegistActivity.class));
                break;
            case R.id.forget_passwd_txtview:
                startActivity(new Intent(context, PasswordForgetActivity.class));
                break;
            case R.id.QQ_login_linlayout:
                thirdLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.WX_login_linlayout:
                thirdLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.SINA_login_linlayout:
                thirdLogin(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * 登陆
     *
     * @param reg_type 登录方式（0 账号，1 QQ，2 微信，3 新浪）
     * @param th_id    第三方账号标识
     */
    private void goLogin(final String reg_type, final String th_id) {
        // Both fields are read and trimmed for every login type, so a third-party login also sends
        // whatever the fields currently hold.
        final String user_name = user_tel_edit.getText().toString().trim();
        final String user_password = user_passwd_edit.getText().toString().trim();
        AppAction.getInstance().login(user_name, user_password, reg_type, th_id, new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, "网络不给力~");
            }

            @Override
            public void onResponse(BaseJsonEntity response, int id) {
                // The status is compared as a string, so only the exact code "200" counts as
                // success.
                if (response.getCode().equals("200")) {
                    ToastUtils.show(context, "登录成功");
                    WXApplication.UserPF.saveUserSex(FastJsonUtils.getStr(response.getObj(), "sex"));
                    WXApplication.UserPF.saveUserIntegral(FastJsonUtils.getStr(response.getObj(), "integral"));
                    WXApplication.UserPF.saveUserBirth(FastJsonUtils.getStr(response.getObj(), "birth"));
                    WXApplication.UserPF.saveUserBalance(FastJsonUtils.getStr(response.getObj(), "balance"));
                    WXApplication.UserPF.saveUserAddress(FastJsonUtils.getStr(response.getObj(), "address"));
                    WXApplication.UserPF.saveUserNickName(FastJsonUtils.getStr(response.getObj(), "nickname"));
                    WXApplication.UserPF.saveUserIcon(FastJsonUtils.getStr(response.getObj(), "headimg"));
                    WXApplication.UserPF.saveSessionKey(FastJsonUtils.getStr(response.getObj(), "session_key"));
                    WXApplication.UserPF.saveUserId(FastJsonUtils.getStr(response.getObj(), "id"));
                    WXApplication.UserPF.saveUserVipLevel(FastJsonUtils.getStr(response.getObj(), "grade"));
                    // The user name is taken from the typed phone number, not from the response,
                    // which keeps onResume's prefill matching what was entered.
                    WXApplication.UserPF.saveUserName(user_name);
                    WXApplication.UserPF.saveUserPassword(FastJsonUtils.getStr(response.getObj(), "password"));
                    WXApplication.UserPF.savePasswordYuePay(FastJsonUtils.getStr(response.getObj(), "trading"));
                    // The login flag is set only after every profile field is stored. The alias on
                    // the next line reads the id saved just above, so it must stay after
                    // saveUserId.
                    WXApplication.UserPF.saveLogin(true);
                    JPushUtil.setAlias(context, "user_" + WXApplication.UserPF.readUserId(), true);
                    LoginActivity.this.finish();
                } else if (response.getCode().equals("400") && response.getMessage().equals("没有进行第三方绑定")) {
                    ToastUtils.show(context, response.getMessage());
                    Intent intent = new Intent(context, LoginBindingActivity.class);
                    intent.putExtra("th_id", th_id);
                    intent.putExtra("reg_type", reg_type);
                    // Request code 1. The binding screen's answer is handled in onActivityResult,
                    // where resultCode 1 triggers a retry.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.show(context, response.getMessage());
                }

            }

        });
    }

    /**
     * 第三方授权登陆
     *
     * @param share_media 授权平台
     */
    private void thirdLogin(final SHARE_MEDIA share_media) {
        // The progress dialog shown in onStart is dismissed in each of the three outcome
        // callbacks, so no outcome leaves it on screen.
        UMShareAPI.get(this).getPlatformInfo(this, share_media, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                PRogDialog.showProgressDialog(context, "授权中...");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtils.show(context, "授权成功");
                PRogDialog.ProgressDialogDismiss();
                // Maps the platform to the login type and id key. Sina sends "3" with "uid",
                // WeChat sends "2" with "openid", and QQ sends "1" with "uid". Any other platform
                // completes without a login request.
                if (share_media.equals(SHARE_MEDIA.SINA)) {
                    goLogin("3", map.get("uid"));
                } else if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
                    goLogin("2", map.get("openid"));
                } else if (share_media.equals(SHARE_MEDIA.QQ)) {
                    goLogin("1", map.get("uid"));
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                PRogDialog.ProgressDialogDismiss();
                ToastUtils.show(context, "授权失败，请重新授权");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                PRogDialog.ProgressDialogDismiss();
                ToastUtils.show(context, "授权取消");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI before the binding check, whatever the request
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returning screen with resultCode 1 and data
        // retries the login. It uses the reg_type and th_id from the returned extras, not the
        // values sent earlier.
        if (resultCode == 1 && data != null) {
            goLogin(data.getStringExtra("reg_type"), data.getStringExtra("th_id"));
        }
    }
}
