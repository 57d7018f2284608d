/*
 * Takes resultStatus and result out of the map Alipay returns; any other key is ignored.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的返回结果：resultStatus（"9000" 为支付成功）、result。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map, or a missing key, leaves the matching field null. TextUtils.equals in the
        // loop also tolerates a null key.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
