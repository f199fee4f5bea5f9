package com.zalsaza.video.biz

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.gone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.show
import a.tlib.widget.dialog.commonDialog.MsgDialog

import android.content.Context
import android.widget.TextView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.model.IMKITBean

/**
 * 聊天模块
 */
object IMBiz {

  val TAG = "IMBiz"
  var logoutDiaShowing = false
  var serviceName = "客服"//聊天页面左上角显示的名字
  val IM_LOGIN_ELSEWHERE = 321735

  // 腾讯云 IM 的 SDKAppID
  private const val SDK_APP_ID = 0

  @JvmStatic
  fun initTxImUI(context: Context) {
    val configs = TUIKit.getConfigs()
    configs.sdkConfig = TIMSdkConfig(SDK_APP_ID)
    configs.customFaceConfig = CustomFaceConfig()

    val generalConfig = GeneralConfig()
    configs.generalConfig = generalConfig
    TUIKit.init(context, SDK_APP_ID, configs)

    // Runs after TUIKit.init and replaces TIMManager's user config with the kick-out and
    // connection listeners.
    setIMListener()
  }

  @JvmStatic
  fun setOfflinePushSettings() {
    val offlinePushSettings = TIMOfflinePushSettings()
    offlinePushSettings.isEnabled = true
    TIMManager.getInstance().setOfflinePushSettings(offlinePushSettings)
  }

  @JvmStatic
  fun loginIM(activity: BaseActivity, isForce: Boolean, success: (() -> Unit)? = null) {
    // Without an app login there is no account to bind, so nothing is requested and success never
    // runs.
    if (UserBiz.notLogin) {

      return
    }
    CrashReport.setUserId(UserBiz.phone)
    // The API takes force as 1 or 0; the retry from the login-elsewhere dialog passes true.
    val force = when (isForce) {
      true -> 1
      false -> 0
    }
    liveApi.loginIM(force).bindMain<IMKITBean>(activity)
      .normalSub({ res ->
        UserBiz.saveIMInfo(res.data)
        // TUIKit login is skipped unless the saved info has both a user id and a signature, and
        // success then never runs.
        if (UserBiz.userId.isNotEmpty() && UserBiz.TXIMUsersig.isNotEmpty()) {
          TUIKit.login(UserBiz.userId, UserBiz.TXIMUsersig, object : IUIKitCallBack {
            override fun onError(module: String?, errCode: Int, errMsg: String?) {
              YLog.t(TAG).d("$module$errCode$errMsg")
            }

            override fun onSuccess(data: Any?) {
              YLog.t(TAG).d("IM登录成功")
              // Success fires only after TUIKit login, not when the API call returns.
              success?.invoke()
            }
          })
        }
      }, { err ->
        YLog.t(TAG).d(err)
        // Set before the dialog is shown; both buttons clear it again.
        if (err?.code == IM_LOGIN_ELSEWHERE) logoutDiaShowing = true
        err?.let {
          if (it.code == IM_LOGIN_ELSEWHERE) {
            MsgDialog.init(activity.supportFragmentManager)
              .setCancelableAll()
              .setTitle("温馨提示")
              .setMsg(it.message!!)
              .setRight("继续登录", {
                logoutDiaShowing = false
                // Retries with force and the same success callback.
                loginIM(activity, true, success)
              })
              .setLeft("取消", {
                logoutDiaShowing = false
                // Cancelling drops the local user info.
                UserBiz.cleanUserInfo()
              }).show()
          }

        }
      })
  }


  //未读消息显示设置
  @JvmStatic
  fun handlerMsgCount(view: TextView, count: Int) {
    // Shown first so that only zero hides it; for example 150 shows "99+" and 7 shows "7".
    view.show()
    if (count == 0) {
      view.gone()
    } else if (count > 99) {
      view.text = "99+"
    } else {
      view.text = "$count"
    }
  }

  @JvmStatic
  fun logoutIM() {
    // Only TUIKit is torn down; local user info is not cleared.
    TUIKit.unInit()
  }

  @JvmStatic
  fun setIMListener(){
    val userConfig = TIMUserConfig()
      .setUserStatusListener(object : TIMUserStatusListener {
        override fun onForceOffline() {
          YLog.d("onForceOffline")
          // Being kicked offline is posted on the "kick_out" channel for subscribers to handle.
          LiveEventBus.get<Any>("kick_out")
            .post(0)
        }
        override fun onUserSigExpired() {
          YLog.d("onForceOffline")
        }
      })
      .setConnectionListener(object : TIMConnListener {
        override fun onConnected() {
          YLog.d("onConnected")
        }
        override fun onDisconnected(code: Int, desc: String?) {
          YLog.d("onDisconnected code:$code desc:$desc")
        }
        override fun onWifiNeedAuth(name: String?) {
          YLog.d("onWifiNeedAuth name:$name")
        }
      })
    TIMManager.getInstance().userConfig = userConfig
  }
}
