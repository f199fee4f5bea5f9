// Stand-in for the old Tencent IM SDK (TIM API), whose native library loads only on Android.
package com.tencent.imsdk;

public final class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private TIMOfflinePushSettings offlinePushSettings = new TIMOfflinePushSettings();

    private TIMManager() {}

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }
}
