// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.utils;

import java.util.Locale;

public final class DateTimeUtil {
    private DateTimeUtil() {}

    /** "mm:ss", or "hh:mm:ss" from an hour up. */
    public static String formattedTime(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
