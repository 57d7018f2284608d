/*
 * Lets a user reset a forgotten password by phone. The get-code button asks the server to send a
 * verification code, keeps the code returned in the response and starts a countdown on the button.
 * The confirm button compares the typed code with that kept code before it sends the reset
 * request. initView must run before initData, because initData attaches the click listeners to the
 * views that initView looks up. After a successful reset, the phone number and new password are
 * saved through WXApplication.UserPF and the screen closes.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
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
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.CountDownButton;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

public class PasswordForgetActivity extends Activity implements View.OnClickListener{
    private Context context;
    private ImageView back_img;
    private EditText user_tel_edit,user_vertify_edit,user_password_edit;
    private Button register_get_code_btn;//获取验证码
    /**
     * Bound to the get-code button in initView, and started only after the server reports that a
     * code was sent.
     */
    private CountDownButton downBtn=new CountDownButton();
    /**
     * Filled from the "code" field of a successful get-code response; a later successful request
     * overwrites the earlier code.
     */
    private String okCode="";
    private Button ok_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_password_forget);
        context = this;
        initView();
        initData();
        initInfo();
    }

    private void initView() {
    	back_img=(ImageView) findViewById(R.id.back_img);
		
		user_tel_edit=(EditText) findViewById(R.id.user_tel_edit);
		user_vertify_edit=(EditText) findViewById(R.id.user_vertify_edit);
		user_password_edit=(EditText) findViewById(R.id.user_password_edit);
		register_get_code_btn=(Button) findViewById(R.id.register_get_code_btn);
		// Placed here because it needs both the context field set in onCreate and the button
		// looked up on the line above.
		downBtn.init(context, register_get_code_btn);
		
		ok_btn=(Button) findViewById(R.id.ok_btn);
    }

    private void initData() {
    	back_img.setOnClickListener(this);
    	register_get_code_btn.setOnClickListener(this);
    	ok_btn.setOnClickListener(this);
    }
    


	private void initInfo() {
		
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.register_get_code_btn:
			// The code request is sent only when ValidateUtil accepts the phone field, so a
			// rejected number never reaches the server.
			if(ValidateUtil.isPhoneNum(user_tel_edit)){
				getCode();
			}
			break;
		case R.id.ok_btn://重置密码
			// The && operators short-circuit, so the checks stop at the first field that fails.
			if(ValidateUtil.isPhoneNum(user_tel_edit)&&ValidateUtil.inNotNull(user_password_edit, "密码")
					&&ValidateUtil.inNotNull(user_vertify_edit, "验证码")){
				// The check is made locally against the code kept by getCode; on a mismatch an
				// error toast is shown and no network request is made.
				if(user_vertify_edit.getText().toString().trim().equals(okCode)){
					
					goResetPassword();
				}else{
					ToastUtils.show(context, "验证码错误");
				}
			}
			break;
		default:
			break;
		}
	}

	
    private void getCode() {
    	final String user_tel=user_tel_edit.getText().toString().trim();
		// The dialog is closed in onAfter rather than in each response branch.
		PRogDialog.showProgressDialog(context, "加载中...");
		// This screen passes "2" as the second argument, while RegistActivity passes "1" to the
		// same call.
		AppAction.getInstance().getCode(user_tel,"2", new JsonCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, "网络不给力~");
			};
			@Override
			public void onResponse(BaseJsonEntity response, int id) {
				// Only "200" and "400" get a toast; any other code only closes the dialog.
				if(response.getCode().equals("200")){
					ToastUtils.show(context, "验证码已下发，请等待...");
					okCode=FastJsonUtils.getStr(response.getObj(), "code");
					downBtn.start();
				}else if(response.getCode().equals("400")){
					ToastUtils.show(context,response.getMessage());
				}
			};
			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				PRogDialog.ProgressDialogDismiss();
			}
			
		});
	}
    
	private void goResetPassword() {
		final String user_tel=user_tel_edit.getText().toString().trim();
		final String user_new_pass=user_password_edit.getText().toString().trim();
		// The new password is sent twice, as both the password and its confirmation, because the
		// screen has only one password field.
		AppAction.getInstance().resetPassword(user_tel, user_new_pass, user_new_pass, user_vertify_edit.getText().toString().trim(), new JsonCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, "网络不给力~");
			};
			@Override
			public void onResponse(BaseJsonEntity response, int id) {
				// Any code other than "200" shows the server's message; this request shows no
				// progress dialog.
				if(response.getCode().equals("200")){
					ToastUtils.show(context, "密码修改成功");
					// The saved credentials are the trimmed values captured when the request was
					// built.
					WXApplication.UserPF.saveUserName(user_tel);
					WXApplication.UserPF.saveUserPassword(user_new_pass);
					finish();
				}else{
					ToastUtils.show(context,response.getMessage());
				}
			};
			
		});
	}
}
