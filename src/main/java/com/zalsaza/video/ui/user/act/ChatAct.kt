/*
 * Hosts a chat screen whose content is a ChatFra placed into rl_chat. Two companion entry points
 * build the same intent, one from explicit id and name strings and one from a Tencent IM
 * ChatInfo's id and chatName. initView reads both extras back with empty-string defaults to build
 * the fragment. The lifecycle overrides only log each transition through YLog after calling super.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringExtra
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.zalsaza.video.R
import com.zalsaza.video.ui.user.fra.ChatFra
import kotlin.jvm.JvmStatic

/**
 * 聊天界面
 */
class ChatAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_chat
    override fun initView() {
        setTitle("")
        ImmersionBar.with(this)
            .keyboardEnable(true)//解决软键盘与底部输入框冲突问题
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .navigationBarColor(R.color.white)
            .init()
        // ChatFra is built from USER_ID and NICK_NAME, which both entry points set.
        val fra = ChatFra.newInstance(
            act.getStringExtra(USER_ID, ""),
            act.getStringExtra(NICK_NAME, "")
        )
        // replace drops any fragment already in rl_chat, so fragments don't stack;
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the risk of losing it on restore.
        supportFragmentManager.beginTransaction().replace(R.id.rl_chat,fra).commitAllowingStateLoss()
    }

    private var chatInfo: ChatInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        YLog.d(this.toString() + " onCreate")
    }

    override fun onStart() {
        super.onStart()
        YLog.d(this.toString() + " onStart")
    }

    override fun onResume() {
        super.onResume()
        YLog.d(this.toString() + " onResume")
    }

    override fun onPause() {
        super.onPause()
        YLog.d(this.toString() + " onPause")
    }

    override fun onStop() {
        super.onStop()
        YLog.d(this.toString() + " onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        YLog.d(this.toString() + " onDestroy")
    }

    companion object {
        /**
         * The keys are private, so only the two start methods here can fill them; an absent extra
         * becomes "" in initView.
         */
        private val USER_ID = "user_id"
        private val NICK_NAME = "nick_name"
        @JvmStatic
        fun start(act: Context, user_id: String, nick_name: String) {
            act.startActivity(IntentUtil.createIntent(act, ChatAct::class.java, arrayOf(
                USER_ID to user_id,
                NICK_NAME to nick_name
            )))
        }

        /**
         * Puts the ChatInfo's id and name under the keys the fragment above reads.
         */
        fun startTxChatUIActivity(act: Activity, chatInfo: ChatInfo) {
            // Unlike start, this one takes an Activity, but the intent it builds has the same
            // shape.
            act.startActivity(IntentUtil.createIntent(act, ChatAct::class.java, arrayOf(
                USER_ID to chatInfo.id,
                NICK_NAME to chatInfo.chatName
            )))
        }
    }
}
