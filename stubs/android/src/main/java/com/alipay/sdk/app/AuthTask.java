// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app). The served SDK, with no Alipay app
// on the device, tries Alipay's service over the network, which cannot be reached here, and fails
// only after its timeouts. Here the auth fails at once the same way: resultStatus 6002 (network
// error) with no result, so no auth code is ever given.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {}

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.networkError();
    }
}
