/* Stand-in for the Alipay SDK's PayTask (not served by any registry): billing is not rebuilt, so
   every payment answers unpaid (resultStatus "6001", user cancelled). Only a test may change the
   answer, through PayTask.testResultStatus; the main code never sets it. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an Alipay payment (called off the main thread; answers at once, nothing is shown).
 */
public class PayTask {

    /** resultStatus that payV2 answers: "6001" (user cancelled, unpaid) unless a test sets "9000" (paid). */
    public static volatile String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order described by {@code orderInfo}. Answers the map Alipay gives: resultStatus,
     * result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        if ("9000".equals(status)) {
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
