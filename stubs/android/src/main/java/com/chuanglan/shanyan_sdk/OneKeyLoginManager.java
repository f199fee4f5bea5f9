// Stand-in for the ShanYan carrier one-key login SDK, which no registry serves.
// No auth page is shown: the number comes from the system property youbo.onekey.phone, and the
// login token "oneKey:<phone>" is one the replacement server accepts. Without that property the
// auth page fails to open. Answers arrive on the main thread.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import org.json.JSONObject;

public final class OneKeyLoginManager {
    public static final int SUCCESS = 1000;
    public static final int FAILED = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());

    private OneKeyLoginManager() {}

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {}

    /** Prefetching the number always succeeds. */
    public void getPhoneInfo(Listener listener) {
        main.post(() -> listener.onResult(SUCCESS, "{}"));
    }

    /** Tells opened whether the auth page opened, then (if so) tells login the token. */
    public void openLoginAuth(boolean finishOnSuccess, Listener opened, Listener login) {
        String phone = System.getProperty("youbo.onekey.phone", "");
        main.post(() -> {
            if (phone.isEmpty()) {
                opened.onResult(FAILED, "{\"message\":\"no phone number\"}");
                return;
            }
            opened.onResult(SUCCESS, "{}");
            login.onResult(SUCCESS, "{\"token\":" + JSONObject.quote("oneKey:" + phone) + "}");
        });
    }

    /** Receives a status code (1000 is success) and a JSON result. */
    public interface Listener {
        void onResult(int code, String result);
    }
}
