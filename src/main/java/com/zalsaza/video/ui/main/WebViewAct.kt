/*
 * Opens a screen with one WebView showing a single page. start puts the URL into the Intent extras
 * under the URL key, and initView reads it back and loads it once.
 */
package com.zalsaza.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringExtra
import android.app.Activity
import android.webkit.WebView
import com.zalsaza.video.R

class WebViewAct : BaseActivity(){



    companion object {
        private const val URL = "url"

        @JvmStatic
        fun start(act: Activity,url:String) {
            act.startActivity(
                IntentUtil.createIntent(act, WebViewAct::class.java, arrayOf(URL to url))
            )
        }
    }

    private val layoutId = R.layout.act_web_view
    private var url = ""

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        // The URL is read only here, so the activity must be launched through start or with the
        // same extra key.
        url = getStringExtra(URL)
        val wv: WebView = findViewById(R.id.web_view)
        wv.loadUrl(url)
    }


}
