package a.tlib.utils

import android.app.Activity
import com.ycbjie.webviewlib.base.X5WebChromeClient
import com.ycbjie.webviewlib.view.X5WebView

/**
 * The web pages' chrome client: progress and title go to the listener set with setWebListener,
 * and a page's file chooser answers through uploadMessageForAndroid5 from onActivityResult.
 */
class X5WebChromeClient2(webView: X5WebView, act: Activity) : X5WebChromeClient(webView, act)
