// Stand-in for Alipay's PayTask (not the real library). No money moves: payV2 answers at once that
// the user cancelled (resultStatus "6001"). Only tests set the static field paid, to make it
// answer paid ("9000") with an app-pay response built from the order string's app_id, out_trade_no
// and total_amount.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayTask {
    /** Set only by tests: true makes every payment succeed. */
    public static volatile boolean paid;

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
        if (!paid) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户中途取消");
            return answer;
        }
        answer.put("resultStatus", "9000");
        answer.put("result", paidResult(orderInfo));
        answer.put("memo", "");
        return answer;
    }

    private static String paidResult(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            String biz = order.get("biz_content");
            JSONObject content = biz == null ? new JSONObject() : new JSONObject(biz);
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("app_id", order.get("app_id"))
                    .put("out_trade_no", content.optString("out_trade_no"))
                    .put("trade_no", UUID.randomUUID().toString().replace("-", ""))
                    .put("total_amount", content.optString("total_amount"));
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
