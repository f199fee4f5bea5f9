// Stand-in for the Pangle (CSJ) ads SDK, which no registry serves: no ad is ever loaded.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
