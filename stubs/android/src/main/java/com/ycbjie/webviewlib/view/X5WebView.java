// Stand-in for YCWebView's X5WebView: the X5 (tbssdk) WebView that remembers its X5WebChromeClient
// and offers the back-navigation helpers.
package com.ycbjie.webviewlib.view;

import android.content.Context;
import android.util.AttributeSet;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ycbjie.webviewlib.base.X5WebChromeClient;

public class X5WebView extends WebView {
    private X5WebChromeClient x5WebChromeClient;

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        if (client instanceof X5WebChromeClient) x5WebChromeClient = (X5WebChromeClient) client;
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    public boolean pageGoBack() {
        goBack();
        return true;
    }
}
