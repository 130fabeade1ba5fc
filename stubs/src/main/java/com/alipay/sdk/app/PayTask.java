// Stand-in for Alipay's PayTask (not the real library). No money moves: payV2 answers at once that
// the user cancelled (resultStatus "6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the order; orderInfo is the signed, URL-encoded order string from the app's server.
     * Returns resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "用户中途取消");
        return answer;
    }
}
