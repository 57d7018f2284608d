/*
 * Receives the WeChat SDK's callback intent and lets WXApplication.api parse it into onResp. For a
 * payment response it opens the recharge or order result page, chosen by the static
 * WXApplication.wxPayTypeIsOrderOrRecharge flag, and then finishes itself.
 */
package com.obtavan.jinzaizhijianwaimai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obtavan.jinzaizhijianwaimai.activity.OutSellRechageOkActivity;
import com.obtavan.jinzaizhijianwaimai.activity.ShoppingOrderResultActivity;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果：微信 App 支付完成后启动本页（包名 + ".wxapi.WXPayEntryActivity"），
 * 按 WXApplication.wxPayTypeIsOrderOrRecharge 把结果交给充值结果页或订单支付结果页。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        WXApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() return the newest one when this activity
        // is reused.
        setIntent(intent);
        WXApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is paid; cancel (-2) and every other code count as failed.
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // The flag is read here, so it has to hold "recharge" or "order"; any other value
            // opens no result page.
            if ("recharge".equals(WXApplication.wxPayTypeIsOrderOrRecharge)) {
                Intent intent = new Intent(this, OutSellRechageOkActivity.class);
                // The recharge page reads "success" or "fail", while the order page below gets the
                // Chinese result text.
                intent.putExtra("result", paid ? "success" : "fail");
                Toast.makeText(this, paid ? "微信充值成功" : "微信充值失败", Toast.LENGTH_SHORT).show();
                startActivity(intent);
            } else if ("order".equals(WXApplication.wxPayTypeIsOrderOrRecharge)) {
                Intent intent = new Intent(this, ShoppingOrderResultActivity.class);
                intent.putExtra("result", paid ? "支付成功" : "支付失败");
                startActivity(intent);
            }
        }
        // Finishes for every response, including non-payment ones, so this activity never stays on
        // screen.
        finish();
    }
}
