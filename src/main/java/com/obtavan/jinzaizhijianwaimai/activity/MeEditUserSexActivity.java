/*
 * Lets the user pick male or female and save it. The stored sex preselects a pair of radio-style
 * images, and taps only swap the images and record a pending value. Confirming sends that value
 * with the stored nickname through updateUserInfo and saves it locally on a 200 response.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class MeEditUserSexActivity extends Activity implements View.OnClickListener{

    private Context context;

    private LinearLayout back_layout,man_lin,woman_lin;
    private TextView center_title_txt,right_title_txt;

    private ImageView man_img,woman_img;

    /**
     * Pending choice: "1" for the man row, "0" for the woman row, and null until a row is tapped;
     * it is never filled from the stored value.
     */
    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_edit_user_sex);
        context=this;
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt= (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("性别");
        right_title_txt= (TextView) findViewById(R.id.right_title_txt);
        right_title_txt.setText("确定");
        man_lin= (LinearLayout) findViewById(R.id.man_lin);
        woman_lin= (LinearLayout) findViewById(R.id.woman_lin);
        man_img= (ImageView) findViewById(R.id.man_img);
        woman_img= (ImageView) findViewById(R.id.woman_img);
    }

    private void initData() {
        back_layout.setOnClickListener(this);
        right_title_txt.setOnClickListener(this);
        man_lin.setOnClickListener(this);
        woman_lin.setOnClickListener(this);
    }

    private void initInfo() {
        // A stored "0" selects the woman image; any other stored value, even one that is neither
        // "0" nor "1", selects the man image.
        if (WXApplication.UserPF.readUserSex().equals("0")){
            woman_img.setImageResource(R.mipmap.selected_sel);
            man_img.setImageResource(R.mipmap.selected_no);
        }else{
            woman_img.setImageResource(R.mipmap.selected_no);
            man_img.setImageResource(R.mipmap.selected_sel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            // A tap only swaps the two images and records the pending value; nothing is sent until
            // confirm.
            case R.id.man_lin:
                woman_img.setImageResource(R.mipmap.selected_no);
                man_img.setImageResource(R.mipmap.selected_sel);
                sex="1";
                break;
            case R.id.woman_lin:
                woman_img.setImageResource(R.mipmap.selected_sel);
                man_img.setImageResource(R.mipmap.selected_no);
                sex="0";
                break;
            case R.id.right_title_txt:
                // With no tap, confirm closes without a request, even though the images show the
                // stored choice.
                if (sex==null){
                    finish();
                }else{
                    // Captured so the value saved on success is the one that was sent, even if
                    // another row is tapped while the request is in flight.
                    final String sent_sex = sex;
                    // The stored nickname is resent unchanged alongside the new sex.
                    AppAction.getInstance().updateUserInfo("", sent_sex,"", WXApplication.UserPF.readUserNickName(), new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(context,"网络不给力");
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            if (response.getCode().equals("200")){
                                ToastUtils.show(context,"性别修改成功");
                                WXApplication.UserPF.saveUserSex(sent_sex);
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
