/*
 * Collects a recharge amount and passes it on to the recharge step. The amount field clears itself
 * whenever its text starts with "0". The record icon opens MeRechargeRecordActivity. The next
 * button, after a non-empty check, starts MeRecharggingActivity with the trimmed amount as the
 * "balance" extra. The static meBalanceRechargeActivity field points at the live instance from
 * onCreate until that same instance's onDestroy.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.trinea.android.common.util.ToastUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;

@SuppressWarnings("all")
public class MeBalanceRechargeActivity extends Activity implements BGAOnRVItemClickListener{
    /**
     * Set to the current instance in onCreate and cleared in onDestroy only if it still refers to
     * that instance.
     */
    public static MeBalanceRechargeActivity meBalanceRechargeActivity = null;
    private Context context;
    private EditText input_money_edit;
    private Button next_btn;
    /************************************头部变量*******************************************/
    private LinearLayout back_layout, right_pic_lin;
    private TextView center_title_txt;
    private ImageView right_title_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_balance_recharge);
        context = this;
        meBalanceRechargeActivity = this;
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        input_money_edit = (EditText) findViewById(R.id.input_money_edit);
        input_money_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text beginning with "0" is wiped: "0" and "0.5" become empty, "10" stays.
                // Clearing calls this watcher again with empty text, which does not start with
                // "0", so it stops there.
                if (input_money_edit.getText().toString().startsWith("0"))
                    editable.clear();
            }
        });
        next_btn = (Button) findViewById(R.id.next_btn);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("余额充值");
        right_pic_lin = (LinearLayout) findViewById(R.id.right_pic_lin);
        right_title_img = (ImageView) findViewById(R.id.right_title_img);
        right_title_img.setImageResource(R.mipmap.record);
    }

    private void initData() {
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        right_pic_lin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(context, MeRechargeRecordActivity.class));
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = input_money_edit.getText().toString().trim();
                if (ValidateUtil.inNotNull(input_money_edit, "充值金额")) {
                    if (money.equals("0"))
                        ToastUtils.show(context, "充值金额为¥0！");
                    else {
                        // The amount goes as the untrimmed-free string under the key "balance",
                        // not as a number.
                        startActivity(new Intent(context, MeRecharggingActivity.class)
                                .putExtra("balance", money));
                    }
                }
            }
        });
    }

    @Override
    public void onRVItemClick(ViewGroup viewGroup, View view, int i) {

    }

    private void initInfo() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against an older instance's onDestroy nulling a reference that a newer instance
        // set in its own onCreate.
        if (meBalanceRechargeActivity == this) {
            meBalanceRechargeActivity = null;
        }
    }
}
