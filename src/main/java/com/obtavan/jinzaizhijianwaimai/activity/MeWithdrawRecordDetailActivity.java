/*
 * Shows the withdrawal-record detail layout, with no views bound, no listeners and no data loaded.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obtavan.jinzaizhijianwaimai.R;

/**
 * 提现记录详情
 */
public class MeWithdrawRecordDetailActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_withdraw_record_detail);
    }
}
