/* Stand-in for the Alipay SDK's PayTask (not served by any registry): billing is not rebuilt, so
   every payment answers unpaid (resultStatus "6001", user cancelled). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an Alipay payment (called off the main thread; answers at once, nothing is shown).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order described by {@code orderInfo}. Answers the map Alipay gives: resultStatus,
     * result and memo; always unpaid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
