/*
 * Hosts the app's two main pages in a ViewPager: the home fragment at position 0 and the
 * other-user profile fragment at position 1. initView runs the startup work in order: a version
 * check, the one-key-login pre-fetch when logged out, event-bus observers, the new-user red-bag
 * dialog, user info loading, a delayed daily-active write and IM login. Page changes store the
 * position in the shared companion field and post 0 or 1 on "VIDEO_PLAY_STATUS". The back key
 * first returns from page 1 to page 0, then needs a second press within 2000 ms to finish.
 */
package com.zalsaza.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.startAct
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzf.easyfloat.EasyFloat
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.biz.IMBiz
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.user.dialog.NewUserRedBagDia
import com.zalsaza.video.ui.user.fra.MineOtherFra
import com.zalsaza.video.ui.video.fra.HomeFra
import com.zalsaza.video.widget.MainViewPager

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.jvm.JvmStatic

class MainActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MainActivity::class.java))
        }

        //清除启动
        @JvmStatic
        fun startClean(act: Activity) {
            // Removes the app-level float tagged "tag2" before relaunching; onDestroy removes the
            // same tag.
            EasyFloat.dismissAppFloat("tag2")
            val intent = IntentUtil.createIntent(act, MainActivity::class.java)
            // Asks for the existing task to be cleared so this activity starts fresh rather than
            // on top of older screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            act.startAct(intent)
        }

        /**
         * Lives in the companion, so it is shared by every instance and outlives any one activity;
         * only the page listener writes it.
         */
        var currentPosition = 0
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        setTitle("")
        AppBiz.checkVersion(this, false)
        vp_main.isScroll = true
        vp_main.adapter = FragmentPageAdapter(supportFragmentManager, fraList)
        //主Tab选中监听
        vp_main.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                // Position 0 posts 0 and every other position posts 1, so observers of
                // VIDEO_PLAY_STATUS learn whether the home page is showing.
                if (position == 0) {
                    LiveEventBus.get<Any>("VIDEO_PLAY_STATUS")
                        .post(0)
                } else {
                    LiveEventBus.get<Any>("VIDEO_PLAY_STATUS")
                        .post(1)
                    // loadData is called only once the fragment is attached; it gets the user_id
                    // of LiveBiz.cacheVideoBean, or null when nothing is cached.
                    if (mineOtherFra.isAdded) {
                        val videoBean = LiveBiz.cacheVideoBean
                        mineOtherFra.loadData(videoBean?.user_id)
                    }
                }

            }
        })

        if (UserBiz.notLogin) {
            // Pre-fetches phone info for one-key login only for logged-out users; the result is
            // only logged.
            OneKeyLoginManager.getInstance().getPhoneInfo { code: Int, result: String ->
                //回调返回预取号结果，具体code含义请参考错误码文档
                YLog.d("预取号code=$code" + "result=$result")
            }
        }

        initBus()
        initTestDia()
        showRedBag()
        loadUserInfo()
        writeDayActive()
        // On IM login success the lambda re-runs onNewIntent with the activity's current intent.
        IMBiz.loginIM(this, false, loginIMSuccess);
    }

    private fun showRedBag() {
        // The first-open flag wins over the new-user flag, so at most one dialog shows per call;
        // each flag is cleared before showing so the dialog is not shown again.
        if (AppBiz.isFirstOpenRed) {
            AppBiz.isFirstOpenRed = false
            NewUserRedBagDia.newInstance().show(supportFragmentManager)
        } else if (UserBiz.isNewUser) {
            UserBiz.isNewUser = false
            NewUserRedBagDia.newInstance().show(supportFragmentManager)
        }
    }

    private val loginIMSuccess = {
        onNewIntent(intent)
    }
    private fun loadUserInfo() {
        if (UserBiz.isLogin) {
            // getUserInfo runs only when mineInfo returns non-null data; its id_name and id_number
            // are then copied into UserBiz. Both requests are bound to this activity through
            // bindMain.
            liveApi.mineInfo(UserBiz.userId)
                .bindMain(this)
                .normalSub {
                    if (it.data != null) {
                        newApi.getUserInfo()
                            .bindMain(this)
                            .normalSub {
                                val data = it.data
                                if (data != null) {
                                    UserBiz.id_name = data.id_name
                                    UserBiz.id_number = data.id_number
                                }
                            }
                    }
                }
        }
    }

    private fun initBus() {
        LiveEventBus.get<Any>("4040").observe(this) {
            OneLoginBiz.start(ActStackManager.getTopActivity() as FragmentActivity)
        }
        LiveEventBus
            .get("kick_out", Int::class.java)
            .observe(this) {
                showRELoginDia()
            }

        LiveEventBus
            .get<Any>("day_active")
            .observe(this) {
                // Each "day_active" event schedules another delayed daily-active write.
                writeDayActive()
            }
    }

    private fun showRELoginDia() {

    }

    //Android 6.0 开始的动态权限
    private fun requestPermissions() {
        // Asks for six permissions at once; any grant callback repeats the logged-out pre-fetch,
        // and denial is ignored.
        XXPermissions.with(this)
            // 申请读取手机权限
            .permission(Manifest.permission.READ_PHONE_STATE)
            .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .permission(Manifest.permission.CAMERA)
            .request(object : OnPermission {

                override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                    if (UserBiz.notLogin) {
                        OneKeyLoginManager.getInstance().getPhoneInfo { code: Int, result: String ->
                            //回调返回预取号结果，具体code含义请参考错误码文档
                            YLog.d("预取号code=$code" + "result=$result")
                        }
                    }
                }

                override fun noPermission(denied: MutableList<String>?, never: Boolean) {}
            })
    }


    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always take the over-2000-ms branch.
     */
    var firstBackTime: Long = 0
    private val layoutId: Int = R.layout.activity_main

    private fun initTestDia() {
    }

    private fun setTestDiaClick(view: View) {
        view.findViewById<View>(R.id.view).setSingClick {
            DebugDia().show((ActStackManager.getTopActivity() as FragmentActivity).supportFragmentManager)
        }

    }

    override fun onBackPressed() {
        // Example: a press at 10000 ms on page 0 shows the toast and stores 10000; a press at
        // 11500 ms is 1500 ms later, so the activity finishes; a press at 12500 ms would show the
        // toast again. On page 1 the press only switches pages and leaves firstBackTime unchanged.
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstBackTime > 2000) {
            if (vp_main.currentItem == 1) {
                vp_main.setCurrentItem(0)
            } else {
                ToastUtil.normal("再按一次退出")
                firstBackTime = secondTime
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EasyFloat.dismissAppFloat("tag2")
        YLog.d("MainActivity onDestroy")
    }

    /**
     * Property initializers run at construction, so both fragments and fraList exist before
     * initView hands fraList to the adapter.
     */
    val homeFra: HomeFra = HomeFra.newInstance()
    val mineOtherFra: MineOtherFra = MineOtherFra.newInstance()
    /**
     * List order sets page positions: homeFra is page 0 and mineOtherFra is page 1.
     */
    val fraList: List<BaseFragment> = mutableListOf(homeFra, mineOtherFra)

    private fun writeDayActive() {
        if (UserBiz.isLogin) {
            // The write is sent 30000 ms later. Login is checked only when it is scheduled, and
            // each call schedules its own request.
            Handler().postDelayed({
                newApi
                    .writeDayActive()
                    .bindMain(this)
                    .normalSub {
                    }
            }, 30000)
        }
    }

}
