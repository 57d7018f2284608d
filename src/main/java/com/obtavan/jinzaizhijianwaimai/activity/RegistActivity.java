/*
 * Registers a new account with a phone number, a password and a verification code. getCode asks
 * the server for a code, keeps the code from the response in okCode and starts the countdown on
 * the get-code button. The register button checks the three fields and compares the typed code
 * with okCode. Only then does it call goRegiste, which also reports whether the device has a
 * mobile operator. initView must run before initInfo, which attaches click listeners to the views
 * that initView finds. After a successful registration the credentials are saved through
 * WXApplication.UserPF and the activity finishes.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import okhttp3.Call;

public class RegistActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ImageView back_img;
	private EditText user_tel_edit, user_verify_edit, user_password_edit;
	private Button regist_btn,register_get_code_btn;
	private CountDownButton downBtn=new CountDownButton();
	/**
	 * Set from the "code" field of a successful get-code response. It is compared with the input
	 * and is also sent as the code argument of the register request.
	 */
	private String okCode="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		context = this;
		initView();
		initData();
		initInfo();
	}

	private void initInfo() {
		back_img.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		register_get_code_btn.setOnClickListener(this);
	}

	private void initData() {

	}

	private void initView() {
		back_img = (ImageView) findViewById(R.id.back_img);
		user_tel_edit = (EditText) findViewById(R.id.user_tel_edit);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		user_verify_edit = (EditText) findViewById(R.id.user_verify_edit);
		user_password_edit = (EditText) findViewById(R.id.user_password_edit);
		register_get_code_btn = (Button) findViewById(R.id.register_get_code_btn);
		// Needs context, which onCreate sets before it calls initView.
		downBtn.init(context, register_get_code_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.regist_btn://注册
			// Logs the value that CheckSIMcard.NowTelNum returns; neither this call nor the next
			// one affects the checks below.
			Log.i("偏口鱼app_获取手机号", ""+CheckSIMcard.NowTelNum(getApplicationContext()));
			CheckSIMcard.getSubscriberId(getApplicationContext());
			
			if(ValidateUtil.isPhoneNum(user_tel_edit)&&ValidateUtil.inNotNull(user_password_edit, "密码")
					&&ValidateUtil.inNotNull(user_verify_edit, "验证码")){
				// If the typed code differs from okCode, an error toast is shown and nothing is
				// sent.
				if(user_verify_edit.getText().toString().trim().equals(okCode)){
					
					// "0" is passed for both reg_type and th_id, and okCode itself is sent rather
					// than the typed text; at this point the two are equal after trimming.
					goRegiste("0","0",okCode);
				}else{
					ToastUtils.show(context, "验证码错误");
				}
			}
			break;
		case R.id.register_get_code_btn:
			if(ValidateUtil.isPhoneNum(user_tel_edit)){
				getCode();
			}
			break;
		default:
			break;
		}
	}

	private void goRegiste(String reg_type,String th_id,String code) {
		final String user_tel=user_tel_edit.getText().toString().trim();
		final String user_password=user_password_edit.getText().toString().trim();
		//没有运营商
		String isHaveOperator="2";
		// isHaveOperator stays "2" unless CheckSIMcard.isTrueMobile returns true, in which case
		// "1" is sent.
		if(CheckSIMcard.isTrueMobile(getApplicationContext())){
			//有运营商
			isHaveOperator="1";
		}
		AppAction.getInstance().registe(user_tel, user_password,reg_type,th_id,code,isHaveOperator, new JsonCallback(){

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, "网络不给力~");
			};
			@Override
			public void onResponse(BaseJsonEntity response, int id) {
				// Only "200" and "400" produce feedback; any other code leaves the screen open
				// without a toast.
				if(response.getCode().equals("200")){
					ToastUtils.show(context, "注册成功");
					// Stores the trimmed phone number and password that were captured before the
					// request.
					WXApplication.UserPF.saveUserName(user_tel);
					WXApplication.UserPF.saveUserPassword(user_password);
					finish();
				}else if(response.getCode().equals("400")){
					ToastUtils.show(context,response.getMessage());
				}
			};
			
		});
	}
	
	private void getCode() {
		final String user_tel=user_tel_edit.getText().toString().trim();
		// Closed in onAfter, so the close is not repeated in each response branch.
		PRogDialog.showProgressDialog(context, "加载中...");
		// Passes "1" as the second argument, while the password reset screen passes "2" to the
		// same call.
		AppAction.getInstance().getCode(user_tel,"1", new JsonCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, "网络不给力~");
			};
			@Override
			public void onResponse(BaseJsonEntity response, int id) {
				if(response.getCode().equals("200")){
					ToastUtils.show(context, "验证码已下发，请等待...");
					okCode=FastJsonUtils.getStr(response.getObj(), "code");
					// The countdown starts only on "200", so it is not started after a rejected
					// request.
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
}
