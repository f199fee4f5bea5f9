/*
 * Hosts two fragment pages under a collapsing app bar and switches between them with two radio
 * buttons. It also flips the status bar font between light and dark as the toolbar collapses and
 * expands. initView fills fraList once, in a fixed order. Both radio listeners and the default
 * page then pick fragments from that list by index.
 */
package com.zalsaza.video.ui.token.act

import a.tlib.base.BaseActivity
import a.tlib.base.BaseFragment
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.gyf.immersionbar.ImmersionBar
import com.zalsaza.video.R
import com.zalsaza.video.ui.token.fra.MyTokenFra
import com.zalsaza.video.ui.token.fra.TokenStoreFra
import kotlinx.android.synthetic.main.act_token_market.*

class TokenMarketAct : BaseActivity() {

    private val layoutId: Int = R.layout.act_token_market
    override fun getLayoutId() = layoutId

    // Order matters: index 0 is MyTokenFra and index 1 is TokenStoreFra, and the radio listeners
    // rely on those indexes.
    val fraList = mutableListOf<BaseFragment>()

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, TokenMarketAct::class.java))
        }
    }

    override fun initView() {
        val act = this@TokenMarketAct
        setTitle("令牌集市", color = R.color.white)
        setRightClick("明细") {
        }
        toolbar_layout.post {
            // post defers this until layout, so getHeight returns the measured size and not 0. For
            // example, a 300px toolbar with a 60px status bar gives a threshold of 240, so offsets
            // of -240 or less count as collapsed.
            var toolbarHeight = toolbar_layout.getHeight() - ImmersionBar.getStatusBarHeight(act)
            // Dark status bar font once the toolbar has collapsed
            appbarlayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (Math.abs(verticalOffset) >= toolbarHeight) {
                    ImmersionBar.with(act).statusBarDarkFont(true, 0.2f).init()
                } else {
                    ImmersionBar.with(act).statusBarDarkFont(false, 0.2f).init()
                }
            }
        }


        fraList.add(MyTokenFra.newInstance())
        fraList.add(TokenStoreFra.newInstance())

        // A radio button also fires when it becomes unchecked, so only the isChecked event
        // switches pages; the fragment passed first is shown and the other is hidden.
        rb_my_token.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                showHideFragment(fraList[0], fraList[1])
        }
        rb_token_store.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                showHideFragment(fraList[1], fraList[0])
        }
        // Shows the first page at startup, before either radio button has fired.
        showHideFragment(fraList[0])
    }

}
