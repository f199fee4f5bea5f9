// Stand-in for the old Tencent IM SDK (TIM API), whose native library loads only on Android.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
