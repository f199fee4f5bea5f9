/*
 * Opens an empty test screen that logs each lifecycle callback it gets. start launches it with no
 * extras. Each override calls super before it writes a debug line, so the log shows the order in
 * which Android moves the activity through create, start, resume, pause, stop and destroy.
 */
package com.zalsaza.video.ui.test

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import android.app.Activity
import android.os.Bundle
import com.zalsaza.video.R
import kotlin.jvm.JvmStatic

class TestAct : BaseActivity() {

    companion object {

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, TestAct::class.java, arrayOf()))
        }
    }

    override fun getLayoutId() = R.layout.act_test

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "$this" puts the instance's identity into each line, so several copies of the screen can
        // be told apart.
        YLog.d("$this onCreate")
    }

    override fun onStart() {
        super.onStart()
        YLog.d("$this onStart")
    }

    override fun onResume() {
        super.onResume()
        YLog.d("$this onResume")
    }

    override fun onPause() {
        super.onPause()
        YLog.d("$this onPause")
    }

    override fun onStop() {
        super.onStop()
        YLog.d("$this onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        YLog.d("$this onDestroy")
    }

}
