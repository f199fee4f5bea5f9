// Stand-in for the old Tencent IM SDK (TIM API), whose native library loads only on Android.
package com.tencent.imsdk;

public final class TIMSdkConfig {
    private final int sdkAppId;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }
}
