// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public final class TUIKit {
    private static final TUIKitConfigs CONFIGS = new TUIKitConfigs();
    private static Context appContext;
    private static String loginUser;

    private TUIKit() {}

    public static TUIKitConfigs getConfigs() {
        return CONFIGS;
    }

    public static void init(Context context, int sdkAppId, TUIKitConfigs configs) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The signed-in user, or null. */
    public static String getLoginUser() {
        return loginUser;
    }

    /** Signs in when userSig is not empty; answers on the main thread. */
    public static void login(String userId, String userSig, IUIKitCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userSig == null || userSig.isEmpty()) {
                callback.onError("TUIKit", -1, "empty userSig");
                return;
            }
            loginUser = userId;
            TIMConnListener conn = TIMManager.getInstance().getUserConfig().getConnectionListener();
            if (conn != null) conn.onConnected();
            callback.onSuccess(null);
        });
    }

    public static void unInit() {
        loginUser = null;
    }
}
