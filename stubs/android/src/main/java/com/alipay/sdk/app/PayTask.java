// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no Alipay app or service can be
// reached here, so a payment never goes through: resultStatus 6002 (network error), not paid.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {}

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return networkError();
    }

    static Map<String, String> networkError() {
        Map<String, String> out = new HashMap<>();
        out.put("resultStatus", "6002");
        out.put("memo", "网络连接出错");
        out.put("result", "");
        return out;
    }
}
