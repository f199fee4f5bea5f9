/*
 * Hosts an X5 web view that loads a URL from the launching intent and lets the loaded page call
 * into the app through three JavaScript bridge objects. initView finishes the URL and configures
 * the title bar, and setSetting then installs the chrome and view clients, the bridges and a
 * pay-result observer. A bridge call carries a bridge name plus a JSON string; handleJS moves it
 * to the UI thread, drops it unless HostConfig.isOwnPage accepts the current page, and dispatches
 * on the bridge name and then on the JSON type field. The back key walks page history before the
 * activity closes.
 */
package com.zalsaza.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.logger.YLog2
import a.tlib.utils.ActStackManager
import a.tlib.utils.AppUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.X5WebChromeClient2
import a.tlib.utils.getArrayInt
import a.tlib.utils.gone
import a.tlib.utils.gson.GsonUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.showErrorToast
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.zalsaza.video.R
import com.zalsaza.video.api.HostConfig
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.PayBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.model.ShareBean
import com.zalsaza.video.ui.token.act.TokenChangePasswordAct
import com.zalsaza.video.ui.user.act.AuthenticationAct
import com.zalsaza.video.ui.user.dialog.PayDia
import com.ycbjie.webviewlib.base.X5WebChromeClient
import com.ycbjie.webviewlib.client.JsX5WebViewClient
import com.ycbjie.webviewlib.inter.InterWebListener
import com.ycbjie.webviewlib.view.X5WebView
import com.ycbjie.webviewlib.widget.WebProgress
import kotlinx.android.synthetic.main.act_common_web.*
import kotlin.jvm.JvmStatic

/**
 *
 * 实现js调用原生功能
 *
 */
open class CommonWebActivity : BaseActivity() {

    /**
     * Intent extra keys shared by both starters and initView; the deprecated starter also passes
     * TITLE and ID, which initView does not read.
     */
    companion object {
        val TITLE = "title"
        val URL = "url"
        val ID = "id"
        val HIDETITLE = "hideTitle"
        @JvmStatic
        @Deprecated("废弃")
        fun startAct(act: Activity, title: String, url: String, id: String? = null,hideTitle: Boolean = false) {
            act.startActivity(IntentUtil.createIntent(act, CommonWebActivity::class.java ,
                *arrayOf(
                TITLE to title,
                URL to url,
                ID to id,
                HIDETITLE to hideTitle
            )))
        }
        @JvmStatic
        fun startAct(act: Activity, url: String,hideTitle: Boolean = false) {
            act.startActivity(IntentUtil.createIntent(act, CommonWebActivity::class.java ,
                *arrayOf( URL to url,
                HIDETITLE to hideTitle
            )))
        }
    }

    /**
     * Assigned in setSetting; onActivityResult reads it for the Android 5 file chooser result, so
     * it is only usable after initView has run.
     */
    lateinit var x5WebChromeClient2: X5WebChromeClient2

    private var layoutId = R.layout.act_common_web

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Lets a subclass swap the layout; any replacement must still provide webView and title_bar,
     * because initView uses title_bar without a null check on sign-in pages.
     */
    open fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun initView() {
        // The URL extra is required, and a missing extra throws here. When the URL asks for a
        // token but has none, the current token is appended, e.g. "page?NeedToken=1" with token
        // abc becomes "page?NeedToken=1&token=abc".
        var url = intent.getStringExtra(URL)!!
        if(url.contains("NeedToken")
                && !url.contains("token=")){
            url += "&token=${UserBiz.token}"
        }
        // With the title hidden the status bar goes immersive; otherwise the title starts empty
        // and is later filled by showTitle when the page reports its title.
        if (intent.getBooleanExtra(HIDETITLE,false)){
            ImmersionBar.with(this).init()
            title_bar?.gone()
        }else{
            setTitle("")
        }
        // Sign-in pages lose the close button and get a left-to-right gradient built from a colour
        // array.
        if(url.contains("sign-in")){
            title_bar.hideClose()
            title_bar.helper.setGradientOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
            title_bar.helper.setBackgroundColorNormalArray(getArrayInt(R.array.ff9_ff5))
        }
        title_bar?.setCloseClick {
            finish()
        }

        webView.loadUrl(url)
        setSetting()
        // the token is masked so it does not end up in the log
        YLog2.t("retrofit").d(url.replace(Regex("token=[^&]*"), "token=***"))
    }

    fun setSetting(){
        webView.setInitialScale(250)
        //注意：这里需要注意的是，直接设置WebChromeClient或WebChromeClient子类即可
        //而WebViewClient或WebViewClient的子类，如不设置，则直接使用系统的api。
        x5WebChromeClient2 = X5WebChromeClient2(webView,this)
        webView.webChromeClient = x5WebChromeClient2

        // Custom client that blocks goods links; see YcX5WebViewClient.
        val client = YcX5WebViewClient(webView,this)
        webView.webViewClient = client

        // Both clients report to the same listener, which drives the progress bar and the title.
        x5WebChromeClient2.setWebListener(interWebListener)
        client.setWebListener(interWebListener)

        // Each bridge is registered under a global name that matches its type, so a page call such
        // as appFunctionCopy.postMessage('{"text":"x"}') reaches handleJS as ("appFunctionCopy",
        // that JSON).
        webView.addJavascriptInterface(JSInterface("appFunctionCopy"), "appFunctionCopy")
        webView.addJavascriptInterface(JSInterface("appFunctionRefresh"), "appFunctionRefresh")
        webView.addJavascriptInterface(JSInterface("TBBAPPJSBridge"), "TBBAPPJSBridge")

        //设置UA信息
        webView.settings.setUserAgent("Android")
        // The pay result observer is bound to this activity's lifecycle.
        registerBus()
    }

    inner class JSInterface(val type: String) {

        @JavascriptInterface
        fun postMessage(data: String) {
            handleJS(type, data)
        }
        @JavascriptInterface
        fun postMessage() {
            handleJS(type, "")
        }
    }

    /**
     * Gson target for bridge payloads; fields absent from the JSON keep the defaults shown here.
     */
    class TypeBean {
        var start_time: Long = 0
        var streamId:Long = 0
        var type: String = "" //1 直播 2 取消订单 3 调起支付 4 订单列表 5入驻页 6保存图片 7 高德map 80 映票兑换  81 改密码
        var cover: String = ""
        var id: String = ""
        val text: String = ""
        var pay_type: String = ""
        var callback_page_path: String = ""
        var info: ShareBean = ShareBean()
    }

    fun handleJS(type: String, data: String) {
        YLog.d(data)
        runOnUiThread {
            // webView.url is read when the runnable runs, so a call from a page that
            // HostConfig.isOwnPage rejects is dropped silently.
            if (!HostConfig.isOwnPage(webView.url)) return@runOnUiThread
            when (type) {
                "appFunctionRefresh" -> {

                }
                "appFunctionCopy" -> {
                    val typeBean = GsonUtil.gson.fromJson(data, TypeBean::class.java)
                    AppUtil.setCopy(typeBean.text)
                    ToastUtil.normal("复制成功!")
                }
                "TBBAPPJSBridge" -> {
                    val typeBean = GsonUtil.gson.fromJson(data, TypeBean::class.java)
                    // Only the type codes listed below act; any other value falls through and does
                    // nothing.
                    when (typeBean.type) {
                        "2" -> {
                            finish()
                        }
                        "3" -> {
                            // For WeChat the payment_params object is serialised back to JSON, and
                            // the !! throws if the key is absent; any other pay_type sends the
                            // object's toString to payZFB.
                            if(typeBean.pay_type == PayDia.PAY_WX){
                                PayBiz.payWX(
                                    GsonUtil.toJson(
                                        GsonUtil.toMap(data).get("payment_params")!!
                                    )
                                )
                            }else{
                                PayBiz.payZFB(this,  GsonUtil.toMap(data).get("payment_params").toString())
                            }
                        }
                        "4" -> {
                            // Posts h5returnrefresh so that any observers of that event can
                            // refresh, then closes this page.
                            LiveEventBus.get<Any>("h5returnrefresh").post(null)
                            finish()
                        }
                        "5" -> {

                        }
                        "6" -> {
                            // Saves the image at cover to the gallery through the top activity; an
                            // empty cover is ignored.
                            if (typeBean.cover.isNotEmpty()) {
                                FileUtil.saveImageUrlToGallery(
                                    ActStackManager.getTopActivity(),
                                    typeBean.cover
                                )
                            }
                        }
                        "7" -> {
                            // Starts the permission request and location lookup; the result is
                            // handled inside getLocationPermission.
                            getLocationPermission()
                        }
                        "80" -> { //映票兑换
                            LiveEventBus.get<Any>("token_exchange").post(null)
                        }
                        "81" -> { //改密码
                            TokenChangePasswordAct.start(act)
                        }
                        "66" ->{ //实名
                            AuthenticationAct.start(act)
                        }
                        "1002" ->{
                            OneLoginBiz.start(act)
                        }
                    }
                }

            }
        }
    }

    /**
     * Shared by both web clients: it hides the progress bar or sets its value, forwards the page
     * title to the title bar, and ignores error views.
     */
    private val interWebListener = object : InterWebListener {
        override fun hindProgressBar() {
            findViewById<WebProgress>(R.id.progress)?.hide()
        }
        override fun startProgress(newProgress: Int ) {
            findViewById<WebProgress>(R.id.progress)?.setWebProgress(newProgress)
        }
        override fun showTitle(title: String) {
            setTitle(title)
        }
        override fun showErrorView(type: Int) {

        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads, the string-based one and the request-based one, go
     * through intercept. Returning true stops the WebView from loading, so a link such as
     * "x/mobile/goods?id=3" does nothing, while other URLs fall back to the parent client.
     */
    private class YcX5WebViewClient( webView: X5WebView, val act: Activity) : JsX5WebViewClient(webView,act) {

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            if(intercept(webView,url)) return true
            return super.shouldOverrideUrlLoading(webView, url)
        }
        override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
            val url = webResourceRequest.url.toString()
            if(intercept(webView,url)) return true
            return super.shouldOverrideUrlLoading(webView, webResourceRequest)
        }
        fun intercept(webView: WebView, url: String): Boolean{
            return url.contains("mobile/goods")
                || url.contains("goods/view")
        }

        /**
         * Returns the value of the first query pair that contains name anywhere in it, e.g.
         * "a?id=3&x=1" with name "id" gives "3". It returns "" when there is no match.
         */
        fun getValueByName(url: String, name: String): String {
            url.substring(url.indexOf("?") + 1).split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                if(it.contains(name)){
                    return it.replace("${name}=","")
                }
            }
            return ""
        }
    }

    /**
     * The plain chooser code is handled by the web view's own chrome client, and the Android 5
     * code by x5WebChromeClient2, which setSetting installed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE) {
            webView.x5WebChromeClient.uploadMessage(intent, resultCode)
        } else if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE_5) {
            x5WebChromeClient2.uploadMessageForAndroid5(intent, resultCode)
        }
    }

    override fun leftClick() {
        // Sends the title bar's back button through the same path as the hardware back key.
        onKeyDown(KeyEvent.KEYCODE_BACK, null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Goes back one page in history while that is possible; otherwise it closes the activity.
        // Every key returns false, and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.pageCanGoBack()) {
                return webView.pageGoBack()
            } else
                handleFinish()
        }
        return false
    }

    open fun handleFinish() {
        // On API 21 and later the activity finishes after its exit transition; older versions
        // finish directly.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition()
        } else
            finish()
    }

    private fun registerBus(){
        // A true pay result loads the order status page with status=5, and false loads it with
        // status=1.
        LiveEventBus.get("pay_result", Boolean::class.java).observe(this@CommonWebActivity) { t ->
            if (t){
                webView.loadUrl(H5Url.ORDER_STATUS + "?status=5")

            }else{
                webView.loadUrl(H5Url.ORDER_STATUS + "?status=1")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // JavaScript is switched on each time the activity resumes and off again in onStop.
        webView?.settings?.javaScriptEnabled = true
    }

    override fun onStop() {
        super.onStop()
        webView?.settings?.javaScriptEnabled = false
    }

    override fun onDestroy() {
        // Any exception from destroy is swallowed so that super.onDestroy still runs.
        try {
            webView?.destroy()
        }catch (e: Exception){

        }
        super.onDestroy()
    }

    private fun getLocationPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(object : OnPermission {
                    // Runs whenever this callback fires, without checking the all flag. It uses
                    // the most accurate last known fix and sends longitude first, then latitude,
                    // to gdRegeo; the success handler is empty. With no fix it shows an error
                    // toast, and a denial does nothing.
                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                        val location  =getLastKnownLocation()
                        YLog.d(location)
                        if(location != null){
                            YLog.d("经度：" + location.longitude + "   维度：" + location.latitude)
                            bindMain(newApi.gdRegeo(location.longitude.toString(),location.latitude.toString())
                                ,act
                            ).normalSub ({

                            })
                        }else{
                            "获取经纬度失败！".showErrorToast(0, Gravity.CENTER)
                        }
                    }
                    override fun noPermission(denied: MutableList<String>?, never: Boolean) {
                    }
                })
    }

    //经纬度坐标系统是WGS84
    private fun getLastKnownLocation(): Location? {
        // Compares the last known fix of each enabled provider and keeps the one with the smallest
        // accuracy radius, e.g. gps at 20 m beats network at 500 m. Providers with no fix are
        // skipped, and it returns null when none has one.
        val mLocationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = mLocationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val l = mLocationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }
        return bestLocation
    }


}
