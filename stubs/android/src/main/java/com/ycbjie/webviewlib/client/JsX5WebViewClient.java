// Stand-in for YCWebView's JsX5WebViewClient: loads http(s) links in the view, hands other schemes
// (tel:, app links...) to the system, and reports page end and errors to an InterWebListener.
package com.ycbjie.webviewlib.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ycbjie.webviewlib.inter.InterWebListener;
import com.ycbjie.webviewlib.view.X5WebView;

public class JsX5WebViewClient extends WebViewClient {
    protected final X5WebView webView;
    protected final Activity activity;
    private InterWebListener webListener;

    public JsX5WebViewClient(X5WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void setWebListener(InterWebListener listener) {
        webListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // no app handles this scheme: the link is dropped
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webListener != null) webListener.hindProgressBar();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (webListener != null) webListener.showErrorView(errorCode);
    }
}
