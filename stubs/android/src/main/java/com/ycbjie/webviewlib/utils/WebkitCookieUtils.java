// Stand-in for YCWebView's WebkitCookieUtils: clears the web views' cookies (used at logout).
package com.ycbjie.webviewlib.utils;

import android.content.Context;
import android.webkit.CookieManager;

public class WebkitCookieUtils {
    public static void removeCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
