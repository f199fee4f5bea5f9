/*
 * Launch screen that routes the user to MainActivity. On the first run it shows a consent dialog
 * that links to the user agreement and privacy pages. Agreeing records the consent, initialises
 * the SDKs and moves on, while refusing ends the process. On later runs it loads a splash ad into
 * the mSplashContainer frame and moves on when the ad fails, times out, is skipped or runs out.
 * Each of those exits also calls finish, so pressing back does not return to this screen.
 */
package com.zalsaza.video.ui.main

import a.tlib.logger.YLog
import a.tlib.utils.RxTextTool
import a.tlib.widget.dialog.commonDialog.MsgDialog
import android.os.Build
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zalsaza.video.R
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.consts.H5Url
import kotlin.system.exitProcess

class WelcomeAct : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        ImmersionBar.with(this).navigationBarColor(R.color.black).init()
        // The flag stays true until the user accepts here, so the consent dialog comes back on
        // every launch until then.
        if (AppBiz.isFirstAgreement) {
            val span = RxTextTool.getBuilder("        亲爱的用户，感谢您使用优链短视频我们依据相关政策制度制定了")
                .append("《用户协议》").setClickSpan(object :
                    ClickableSpan(){
                        override fun onClick(widget: View) {
                            WebViewAct.start(this@WelcomeAct,H5Url.USER_AGREEMENT)
                        }
                }).append("和")
                .append("《隐私政策》").setClickSpan(object : ClickableSpan(){
                    override fun onClick(widget: View) {
                        WebViewAct.start(this@WelcomeAct,H5Url.USER_PRIVACY)
                    }
                })
                .append("，请您在点击同意之前仔细阅读并充分理解相关条款。\n" + "本政策将帮助您了解以下内容：\n" + "   一、如何使用和搜集用户信息 \n" + "   二、权限获取详细说明 \n" + "   三、信息存储等")
                .create()
            // The dialog is posted to the container's message queue instead of being shown
            // directly inside onCreate.
            findViewById<FrameLayout>(R.id.mSplashContainer).post {
                try {
                    MsgDialog.init(supportFragmentManager)
                        .setTitle("用户协议和隐私政策")
                        .setMsg(span)
                        .setLeft("不同意并退出", leftListener = {
                            exitProcess(0)
                        })
                        .setRight("同意并继续", rightListener = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                getPhoneStatePermission()
                            else {
                                // The flag is cleared before the SDKs start, so the next launch
                                // skips the dialog and goes straight to loadSplashAd.
                                AppBiz.isFirstAgreement = false
                                AppBiz.initAllSdk()
                                MainActivity.start(this)
                                finish()
                            }
                        }).setCancelableAll(false)
                        .show()
                } catch (e: Exception) {
                }
            }
        } else {
            loadSplashAd()
        }

    }

    /**
     * Requests a splash ad sized 1080 by 1920 with the preload load type. The trailing 1000 is the
     * timeout passed to the SDK, and when it expires onTimeout sends the user to MainActivity.
     */
    private fun loadSplashAd() {
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(
            AdSlot.Builder()
                .setCodeId("887577324")
                .setImageAcceptedSize(1080, 1920)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build(), object : TTAdNative.SplashAdListener {
                override fun onError(code: Int, msg: String?) {
                    YLog.d("splash load error code:" + code + ",msg:" + msg)
                    MainActivity.start(this@WelcomeAct)
                    finish()
                }

                override fun onTimeout() {
                    YLog.d("splash load time out")
                    MainActivity.start(this@WelcomeAct)
                    finish()
                }

                override fun onSplashAdLoad(ad: TTSplashAd?) {
                    if (null == ad) {
                        return
                    }
                    YLog.d("splash load success")
                    val view = ad.splashView

                    //展示广告
                    if (!isFinishing && findViewById<FrameLayout>(R.id.mSplashContainer) != null) {
                        findViewById<FrameLayout>(R.id.mSplashContainer).removeAllViews()
                        findViewById<FrameLayout>(R.id.mSplashContainer).addView(view)
                    } else {
                        MainActivity.start(this@WelcomeAct)
                        finish()
                    }
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                        override fun onAdClicked(view: View?, type: Int) {
                            YLog.d("splash ad click view:" + view + " type:" + type)
                        }

                        override fun onAdShow(view: View?, type: Int) {
                            YLog.d("splash ad show view:" + view + " type:" + type)
                        }

                        override fun onAdSkip() {
                            YLog.d("splash ad skip")
                            MainActivity.start(this@WelcomeAct)
                            finish()
                        }

                        override fun onAdTimeOver() {
                            YLog.d("splash ad time over")
                            MainActivity.start(this@WelcomeAct)
                            finish()
                        }
                    })

                }

            }, 1000
        )
    }

    /**
     * 获取手机唯一标识权限
     */
    internal fun getPhoneStatePermission() {
        // Asks for READ_PHONE_STATE. A grant repeats the consent steps of the older-Android
        // branch: clear the flag, initialise the SDKs and open MainActivity. A denial ends the
        // process, just as refusing the agreement does.
        XXPermissions.with(this)
            .permission(Permission.READ_PHONE_STATE)
            .request(object : OnPermission {
                // The all flag is not checked, so the body runs on any grant callback.
                override fun hasPermission(granted: List<String>, all: Boolean) {
                    AppBiz.isFirstAgreement = false
                    AppBiz.initAllSdk()
                    MainActivity.start(this@WelcomeAct)
                    finish()
                    YLog.d("电话权限获取成功")
                }

                override fun noPermission(denied: List<String>, never: Boolean) {
                    exitProcess(0)
                }

            })
    }


}
