// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android), which can't answer here: with no
// Alipay app installed the real one turns to Alipay's own gateway and cashier page and waits on them.
// No wallet is installed, so payV2 answers as Alipay does when the cashier is left unpaid: 6001.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Takes the signed order string and answers the payment's result: unpaid (user cancelled). */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
