// Stand-in for the Aliyun identity platform (face verification) SDK, which no registry serves.
// No camera check is made: faceVerify answers success (1000) for the certify id, on the main thread.
package com.aliyun.identity.platform.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.util.Map;
import org.json.JSONObject;

public final class IdentityPlatform {
    public static final int SUCCESS = 1000;
    private static final IdentityPlatform INSTANCE = new IdentityPlatform();

    private IdentityPlatform() {}

    public static IdentityPlatform getInstance() {
        return INSTANCE;
    }

    public void install(Context context) {}

    /** The device description the server's verification request carries. */
    public static String getMetaInfo(Context context) {
        return "{\"deviceType\":\"android\",\"osVersion\":" + JSONObject.quote(Build.VERSION.RELEASE)
                + ",\"appName\":" + JSONObject.quote(context.getPackageName()) + "}";
    }

    public void faceVerify(String certifyId, Map<String, Object> extParams, IdentityCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.response(new IdentityResponse(SUCCESS, "verified " + certifyId)));
    }
}
