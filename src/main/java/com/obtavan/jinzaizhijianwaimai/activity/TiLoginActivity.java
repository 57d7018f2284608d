/*
 * Logs the user out as soon as it is created, then asks whether to sign in again. onCreate clears
 * the stored login, address, profile, balance and pay-password values in UserPF, marks balance pay
 * as a first use, and sets the push alias to "user_0". This happens whether or not a button is
 * pressed. OK opens LoginActivity and closes the prompt, and cancel only closes it.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.obtavan.jinzaizhijianwaimai.util.JPushUtil;

import static com.obtavan.jinzaizhijianwaimai.app.WXApplication.UserPF;

/**
 * desc:登录提示界面
 */
public class TiLoginActivity extends Activity implements View.OnClickListener {
    private Context context;
    private TextView cancel_txt;
    private TextView ok_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relogin_pop);
        context = this;
        cancel_txt = (TextView) findViewById(R.id.cancel_txt);
        ok_txt = (TextView) findViewById(R.id.ok_txt);
        cancel_txt.setOnClickListener(this);
        ok_txt.setOnClickListener(this);
        // The login flag is set to false first. The other values are then blanked to empty strings
        // rather than removed.
        UserPF.saveLogin(false);
        UserPF.saveUserAddressName("");
        UserPF.saveUserAddress("");
        UserPF.saveUserId("");
        UserPF.saveUserAddressPhone("");
        UserPF.saveUserAddressId("");
        UserPF.saveSessionKey("");
        UserPF.saveUserBalance("");
        UserPF.saveUserNickName("");
        UserPF.saveUserBirth("");
        UserPF.saveUserIntegral("");
        UserPF.saveUserIcon("");
        UserPF.saveUserName("");
        UserPF.saveUserPassword("");
        UserPF.saveUserSex("");
        UserPF.saveUserIntegral("");
        UserPF.saveUserVipLevel("");
        UserPF.savePasswordYuePay("");
        // Set back to true, so the next balance payment is handled as a first use again.
        UserPF.saveIsFirstUseYuePay(true);
        // Points push messages at the "user_0" alias now that no user id is stored.
        JPushUtil.setAlias(WXApplication.getInstance(), "user_0",true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_txt:
                finish();
                break;
            case R.id.ok_txt:
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;
        }
    }
}
