/*
 * Collects feedback text and posts it through AppAction.getFeedBack. A submission is sent only
 * when ValidateUtil.inNotNull accepts the field. A progress dialog is shown before the request and
 * closed in onAfter. A success toast appears, and the screen closes, only when the response code
 * is "200".
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.util.ValidateUtil;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.zhy.http.okhttp.entity.BaseJsonEntity;

import okhttp3.Call;

public class ShoppingFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mFeedBackText;
    private Button mSubmit;
    private LinearLayout back_layout;
    private TextView center_title_txt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mFeedBackText = (EditText) this.findViewById(R.id.feedback_et);
        mSubmit = (Button) this.findViewById(R.id.submit_bt);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        center_title_txt.setText("意见反馈");
        back_layout.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.submit_bt:
                // Nothing is sent unless ValidateUtil.inNotNull returns true for the field. The
                // text is trimmed before it is sent.
                if(ValidateUtil.inNotNull(mFeedBackText, "意见反馈")){
                    PRogDialog.showProgressDialog(this, "提交中...");
                    AppAction.getInstance() .getFeedBack(mFeedBackText.getText().toString().trim(),new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(
                                    ShoppingFeedbackActivity.this,
                                    ("网络错误"),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(BaseJsonEntity response, int id) {
                            // The code is compared as the string "200". Any other code gives no
                            // message and leaves the screen open.
                            if(response.getCode().equals("200")){
                                Toast.makeText(
                                        ShoppingFeedbackActivity.this,
                                        ("提交成功"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        @Override
                        public void onAfter(int id) {
                            // Closes the dialog here, in onAfter, rather than in onError or
                            // onResponse.
                            super.onAfter(id);
                            PRogDialog.ProgressDialogDismiss();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }
}
