// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {}

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
