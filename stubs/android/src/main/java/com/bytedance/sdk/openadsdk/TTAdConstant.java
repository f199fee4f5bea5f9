// Stand-in for the Pangle (CSJ) ads SDK, which no registry serves: no ad is ever loaded.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;

    private TTAdConstant() {}

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
