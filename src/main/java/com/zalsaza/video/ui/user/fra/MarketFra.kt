/*
 * Hosts the mall web page in a WebView inside a fragment and turns messages from the page into
 * native actions. initView loads the page, then setting() hooks both the chrome client and the
 * custom view client to one progress listener. It also registers three JS interface objects and
 * subscribes to payment results. Page scripts call postMessage on one of those objects, and
 * handleJS moves to the UI thread, checks the current URL with HostConfig.isOwnPage, and
 * dispatches on the interface name. For TBBAPPJSBridge it dispatches further on the JSON type
 * field. Results posted to "pay_result" send the WebView to the order status page.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.AppUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.X5WebChromeClient2
import a.tlib.utils.gson.GsonUtil
import android.app.Activity
import android.webkit.JavascriptInterface
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.thread.PictureThreadUtils
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.zalsaza.video.R
import com.zalsaza.video.api.HostConfig
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.PayBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.token.act.TokenChangePasswordAct
import com.zalsaza.video.ui.user.act.AuthenticationAct
import com.zalsaza.video.ui.user.dialog.PayDia
import com.ycbjie.webviewlib.client.JsX5WebViewClient
import com.ycbjie.webviewlib.inter.InterWebListener
import com.ycbjie.webviewlib.view.X5WebView
import kotlinx.android.synthetic.main.fra_market.*

class MarketFra : BaseFragment() {

    // Returns the layoutId field, which starts as R.layout.fra_market and is replaced only through
    // setLayoutId.
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun initView() {
        // The flag is joined with "&", not "?", so it is appended to whatever query H5Url.MALL
        // already ends with.
        webView.loadUrl(H5Url.MALL + "&isHiddenBack=1")
        setting()
    }

    override fun initImmersionBar() {
        // The placeholder statusBarView is sized to the status bar before the bar is coloured
        // c_fe3 with light icons.
        ImmersionBar.setStatusBarView(this, statusBarView)
        ImmersionBar.with(this)
                .statusBarColor(R.color.c_fe3)
                .statusBarDarkFont(false)
                .init()
    }

    companion object {
        @JvmStatic
        fun newInstance(): MarketFra {
            return MarketFra()
        }
    }

    private var layoutId = R.layout.fra_market

    // One listener is shared by both clients, so progress from either drives the same progress
    // view; the safe call makes the callbacks do nothing when progress is null.
    private val interWebListener: InterWebListener = object : InterWebListener {
        override fun startProgress(newProgress: Int) {
            progress?.setWebProgress(newProgress)
        }

        override fun showTitle(title: String) {}

        override fun hindProgressBar() {
            progress?.hide()
        }

        override fun showErrorView(type: Int) {

        }
    }
    // Assigned only in setting(), so it must not be read before initView has run.
    lateinit var x5WebChromeClient2: X5WebChromeClient2

    private fun setting() {
        // Sets the initial zoom to 250 percent.
        webView.setInitialScale(250)
        x5WebChromeClient2 = X5WebChromeClient2(webView, act)
        webView.webChromeClient = x5WebChromeClient2
        //设置拦截跳转页面
        val client = YcX5WebViewClient(webView, act)
        webView.webViewClient = client
        x5WebChromeClient2.setWebListener(interWebListener)
        client.setWebListener(interWebListener)
        //js调用
        webView.addJavascriptInterface(JSInterface("appFunctionCopy"), "appFunctionCopy")
        webView.addJavascriptInterface(JSInterface("appFunctionRefresh"), "appFunctionRefresh")
        webView.addJavascriptInterface(JSInterface("TBBAPPJSBridge"), "TBBAPPJSBridge")

        webView.settings.setUserAgent("Android")
        registerBus()
    }

    // 支付结果
    private fun registerBus() {
        // Bound to the fragment's lifecycle; true loads status=5 and false loads status=1 on the
        // order status page.
        LiveEventBus.get("pay_result", Boolean::class.java).observe(this) { success ->
            if (success) {
                webView.loadUrl(H5Url.ORDER_STATUS + "?status=5")
            } else {
                webView.loadUrl(H5Url.ORDER_STATUS + "?status=1")
            }
        }
    }

    private class YcX5WebViewClient(webView: X5WebView, val act: Activity) : JsX5WebViewClient(webView, act) {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Returning true cancels the load, so goods links such as ".../mobile/goods/12" never
            // open here; other URLs get the base client's handling.
            return if (intercept(view, url)) true else super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * The string overload applies the same intercept rule, so both callback paths behave
         * alike.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (intercept(view, url)) true else super.shouldOverrideUrlLoading(view, url)
        }

        fun intercept(view: WebView, url: String): Boolean {
            return url.contains("mobile/goods") || url.contains("goods/view")
        }

        fun getValueByName(url: String, name: String): String {
            // With no "?", indexOf gives -1 and the whole URL is split; for "a?id=7&n=x" the parts
            // are "id=7" and "n=x".
            val arr = url.substring(url.indexOf("?") + 1).split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (s in arr) {
                // Matching is by substring, so the first part containing name wins; "id" returns
                // "7" from the example, and a miss returns "".
                if (s.contains(name))
                    return s.replace("$name=", "")
            }
            return ""
        }
    }


    //JS调用
    inner class JSInterface(val type: String) {
        @JavascriptInterface
        fun postMessage() {
            // The no-argument form forwards empty data to the same handler.
            handleJS(type, "")
        }

        @JavascriptInterface
        fun postMessage(data: String) {
            handleJS(type, data)
        }
    }

    private fun handleJS(type: String, data: String) {
        YLog.d(data)
        // JavascriptInterface methods run off the main thread, so the work, including reading
        // webView.url, is posted to the UI thread.
        PictureThreadUtils.runOnUiThread {
            // Messages are dropped unless HostConfig.isOwnPage accepts the current page URL.
            if (!HostConfig.isOwnPage(webView?.url)) return@runOnUiThread
            when (type) {
                "appFunctionCopy" -> {
                    AppUtil.setCopy(GsonUtil.gson
                        .fromJson(data, CommonWebActivity.TypeBean::class.java).text)
                    ToastUtil.normal("复制成功!")
                }
                "appFunctionRefresh" -> {

                }
                "TBBAPPJSBridge" -> {
                    // The payload is parsed once into TypeBean for its type, pay_type and cover
                    // fields.
                    val typeBean = GsonUtil.gson.fromJson(data, CommonWebActivity.TypeBean::class.java)
                    when (typeBean.type) {
                        "2" -> {
                        }
                        "3" -> {
                            //支付
                            val payment_params = GsonUtil.toMap(data)["payment_params"]
                            // For PAY_WX the payment_params value is serialized back to JSON and
                            // must be present; the other branch passes the map value as a string.
                            if (typeBean.pay_type == PayDia.PAY_WX)
                                PayBiz.payWX(GsonUtil.toJson(payment_params!!))
                            else
                                PayBiz.payZFB(act, "${GsonUtil.toMap(data)["payment_params"]}")
                        }
                        "4" -> LiveEventBus.get<Any>("h5returnrefresh").post(null)
                        "5" -> {
                        }
                        "6" -> {
                            //保存图片
                            if (typeBean.cover.isNotEmpty())
                                // The save uses the top activity from ActStackManager rather than
                                // act, and runs only when cover is not empty.
                                FileUtil.saveImageUrlToGallery(ActStackManager.getTopActivity(), typeBean.cover)
                        }
                        "66" -> {
                            //身份认证
                            AuthenticationAct.start(act)
                        }
                        "80" -> {
                            // Only an event with a null payload is posted; the token exchange is
                            // done by whichever observer listens for "token_exchange".
                            LiveEventBus.get<Any>("token_exchange").post(null)
                        }
                        "81" -> {
                            TokenChangePasswordAct.start(act)
                        }
                        "1002" -> {
                            //一键登录
                            OneLoginBiz.start(act)
                        }
                    }
                }

            }
        }
    }

}
