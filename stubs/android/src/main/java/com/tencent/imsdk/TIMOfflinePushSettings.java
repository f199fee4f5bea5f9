// Stand-in for the old Tencent IM SDK (TIM API), whose native library loads only on Android.
package com.tencent.imsdk;

public final class TIMOfflinePushSettings {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
