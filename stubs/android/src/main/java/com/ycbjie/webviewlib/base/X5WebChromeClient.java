// Stand-in for YCWebView's X5WebChromeClient: reports progress and title to an InterWebListener
// and runs the page's file chooser through a picker activity, handing the picked file back.
package com.ycbjie.webviewlib.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ycbjie.webviewlib.inter.InterWebListener;
import com.ycbjie.webviewlib.view.X5WebView;

public class X5WebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_5 = 2;

    protected final X5WebView webView;
    protected final Activity activity;
    private InterWebListener webListener;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public X5WebChromeClient(X5WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void setWebListener(InterWebListener listener) {
        webListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webListener == null) return;
        webListener.startProgress(newProgress);
        if (newProgress >= 100) webListener.hindProgressBar();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webListener != null && title != null && !title.startsWith("http")) webListener.showTitle(title);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        uploadMessage = callback;
        pick(acceptType, FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        uploadMessageAboveL = callback;
        String[] types = params == null ? null : params.getAcceptTypes();
        pick(types != null && types.length > 0 ? types[0] : null, FILE_CHOOSER_RESULT_CODE_5);
        return true;
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type == null || type.isEmpty() ? "*/*" : type);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    private static Uri picked(Intent intent, int resultCode) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }

    /** Hands the file picked for openFileChooser back to the page. */
    public void uploadMessage(Intent intent, int resultCode) {
        if (uploadMessage == null) return;
        uploadMessage.onReceiveValue(picked(intent, resultCode));
        uploadMessage = null;
    }

    /** Hands the file picked for onShowFileChooser back to the page. */
    public void uploadMessageForAndroid5(Intent intent, int resultCode) {
        if (uploadMessageAboveL == null) return;
        Uri uri = picked(intent, resultCode);
        uploadMessageAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        uploadMessageAboveL = null;
    }
}
