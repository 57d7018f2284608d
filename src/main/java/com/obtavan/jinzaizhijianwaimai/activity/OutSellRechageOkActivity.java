/*
 * Shows the outcome of a recharge with a title, a back control that just closes the screen, and
 * one image chosen from the "result" extra. Exactly "success" shows the success picture, and any
 * other value shows the failure picture.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;

/**
 * @explain: 充值结果页
 */
public class OutSellRechageOkActivity extends Activity {
    private LinearLayout back_layout;
    private TextView center_title_txt;
    private ImageView  rechargeResult_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_rechage_ok);

        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("充值结果");
        back_layout= (LinearLayout) findViewById(R.id.back_layout);
        rechargeResult_img= (ImageView) findViewById(R.id.rechargeResult_img);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must supply the "result" string extra, because its value is compared directly
        // here.
        if(getIntent().getStringExtra("result").equals("success")){
            rechargeResult_img.setImageResource(R.mipmap.recharge_success);
        }else{
            rechargeResult_img.setImageResource(R.mipmap.recharge_fail);
        }


    }
}
