/*
 * Copies the two known keys of a payment result map into fields and ignores every other key. Both
 * fields start as empty strings, and a null value is stored as one, so the getters never return
 * null, even for a null map.
 */
package com.melrera.goujinbao.aliApi;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay result map (from PayTask.payV2) read into its fields. resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            String value = rawResult.get(key);
            if (value == null) {
                value = "";
            }
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = value;
            } else if (TextUtils.equals(key, "result")) {
                result = value;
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
