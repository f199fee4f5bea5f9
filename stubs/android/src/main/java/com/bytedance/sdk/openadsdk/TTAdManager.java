// Stand-in for the Pangle (CSJ) ads SDK, which no registry serves: no ad is ever loaded.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {}

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
