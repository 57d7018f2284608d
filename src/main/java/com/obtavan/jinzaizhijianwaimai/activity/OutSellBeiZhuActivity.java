/*
 * Edits an order remark that starts from the "content" extra and shows a counter of 60 minus the
 * trimmed length. The 完成 button returns the trimmed text as "beizhu" with result code 2; the back
 * button finishes without setting a result. Both hide the soft keyboard before finishing.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;

public class OutSellBeiZhuActivity extends Activity {
    private EditText beizhu_edit;
    private TextView textNum_txt;

    private LinearLayout back_layout;
    private TextView center_title_txt, right_title_txt;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_our_sell_bei_zhu);
        beizhu_edit = (EditText) findViewById(R.id.beizhu_edit);
        beizhu_edit.setText(getIntent().getStringExtra("content"));
        textNum_txt = (TextView) findViewById(R.id.textNum_txt);
        String beizhu = beizhu_edit.getText().toString().trim();
        // The counter uses the trimmed text, so "  ab " counts as 2 characters and shows "58/60";
        // the watcher below recomputes it the same way after every edit.
        textNum_txt.setText((60 - beizhu.length()) + "/60");

        beizhu_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String beizhu = beizhu_edit.getText().toString().trim();
                textNum_txt.setText((60 - beizhu.length()) + "/60");
            }
        });
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintKbTwo();
                finish();
            }
        });
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("备注");


        right_title_txt = (TextView) findViewById(R.id.right_title_txt);
        right_title_txt.setText("完成");
        right_title_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OutSellOrderActivity class on this Intent is not started; setResult only
                // passes the intent and its extra back to the activity that started this screen
                // for a result.
                Intent intent = new Intent(context, OutSellOrderActivity.class);
                intent.putExtra("beizhu", beizhu_edit.getText().toString().trim());
                setResult(2, intent);
                hintKbTwo();
                finish();
            }
        });
    }

    /**
     * Hides the keyboard for the focused view only when the input method is active and that view
     * has a window token, so it does nothing when no view has focus.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


}
