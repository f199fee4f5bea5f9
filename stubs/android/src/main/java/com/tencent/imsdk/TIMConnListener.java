// Stand-in for the old Tencent IM SDK (TIM API), whose native library loads only on Android.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
