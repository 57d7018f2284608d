/*
 * Lets the user edit their nickname. The field is prefilled from the stored nickname, and
 * confirming sends the trimmed text through updateUserInfo; the value is stored locally and the
 * screen closes only after the server answers with code 200.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import okhttp3.Call;

public class MeEditUserNameActivity extends Activity implements View.OnClickListener{

    private Context context;

    private LinearLayout back_layout;
    private TextView center_title_txt,right_title_txt;
    private EditText nickname_edit;
    private ImageView delete_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_edit_user_name);
        context=this;
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        nickname_edit = (EditText) findViewById(R.id.nickname_edit);
        center_title_txt= (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("昵称");
        right_title_txt= (TextView) findViewById(R.id.right_title_txt);
        right_title_txt.setText("确定");
        delete_img= (ImageView) findViewById(R.id.delete_img);
    }

    private void initData() {
        back_layout.setOnClickListener(this);
        delete_img.setOnClickListener(this);
        right_title_txt.setOnClickListener(this);
    }

    /**
     * Prefilled from local user preferences, the same store that a successful save below updates.
     */
    private void initInfo() {
        nickname_edit.setText(WXApplication.UserPF.readUserNickName());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.delete_img:
                nickname_edit.setText("");
                break;
            case R.id.right_title_txt:
                // Whitespace-only input counts as empty and sends nothing; the trimmed text is
                // what gets sent, e.g. "  Bob " goes out as "Bob".
                if (nickname_edit.getText().toString().trim().equals("")){
                    ToastUtils.show(context,"请填写昵称");
                }else{
                    final String nickname = nickname_edit.getText().toString().trim();
                    // The request resends the stored sex with the new nickname and passes empty
                    // strings for the first and third arguments; it is asynchronous, so the screen
                    // stays open until a response arrives.
                    AppAction.getInstance().updateUserInfo("",WXApplication.UserPF.readUserSex(),"", nickname, new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a failed request nothing is saved and the screen stays open for
                            // another try.
                            ToastUtils.show(context,"网络不给力");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            // Only 200 saves and finishes; 400 shows the server's message and
                            // keeps the screen open, and any other code is reported as a network
                            // problem.
                            if (response.getCode().equals("200")){
                                ToastUtils.show(context,"昵称修改成功");
                                // The saved value is the text that was sent, whatever the field
                                // holds now.
                                WXApplication.UserPF.saveUserNickName(nickname);
                                finish();
                            }else if (response.getCode().equals("400")){
                                ToastUtils.show(context,response.getMessage());
                            }else{
                                ToastUtils.show(context,"网络不给力");
                            }

                        }
                    });
                }
                break;
        }
    }
}
