/*
 * Runs one-key phone login through the ShanYan SDK. start and startWithRedBag set the red bag
 * flag, then oneKeyLogin applies a custom theme and opens the auth page. The token from the page
 * goes to newApi.oneLogin, and its data is passed to UserBiz.login. getUiConfig builds the page
 * with SMS, WeChat and password entries, and it listens for the "wx_author" event so a WeChat
 * grant can finish the login. hasRedBag and wxPages are object-wide state that every call shares.
 */
package com.zalsaza.video.biz

import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.getDrawable
import a.tlib.utils.getcolor
import a.tlib.utils.gson.GsonUtil
import a.tlib.utils.retrofit.normalSub
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.user.act.BindingPhoneNoAct
import com.zalsaza.video.ui.user.act.PasswordLoginAct
import com.zalsaza.video.ui.user.act.PhoneLoginAct
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object OneLoginBiz {
    /**
     * One SDK instance is shared by every login; oneKeyLogin sets a fresh theme on it each time
     * before it opens the page.
     */
    var oneKeyLoginManager: OneKeyLoginManager = OneKeyLoginManager.getInstance()
    /**
     * Set by startWithRedBag for the login it starts; start() clears it for any other login.
     */
    var hasRedBag = false
    /** Counts the login pages made; only the latest one's "wx_author" observer acts. */
    private var wxPages = 0

    fun start(act: FragmentActivity) {
        YLog.d("start oneloginbiz")
        hasRedBag = false
        oneKeyLogin(act)
    }

    /**
     * The parameter shadows the field of the same name, so this.hasRedBag is needed to write the
     * object's flag.
     */
    fun startWithRedBag(act: FragmentActivity, hasRedBag: Boolean) {
        this.hasRedBag = hasRedBag
        oneKeyLogin(act)
    }

    /**
     * Builds the theme from act before opening the page. The first callback handles the outcome of
     * opening the auth page, and the second receives the result of the login button.
     */
    private fun oneKeyLogin(act: FragmentActivity) {
        YLog.d("create one login")

        //初始化授权模块配置
        oneKeyLoginManager.setAuthThemeConfig(getUiConfig(act));
        //进入授权页面
        oneKeyLoginManager.openLoginAuth(true,
            { code, result ->
                YLog.d("预取号code=$code" + "result=" + result)
                // Any code other than 1000 opening the auth page falls back to SMS login, which
                // carries on whether this login is the red bag's.
                if (code != 1000) {
                    // hasRedBag is read when the callback fires, not when oneKeyLogin was called,
                    // so a start call made in between changes what PhoneLoginAct receives.
                    val intent = Intent(act, PhoneLoginAct::class.java)
                    intent.putExtra("hasRedBag", hasRedBag)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    act.startActivity(intent)
                }
            },
            { code, result ->
                YLog.d("预取号code=$code")
                // The result is parsed as JSON into a map; if it has no "token" entry, or the
                // entry is null, no request is sent and nothing else happens.
                var data = GsonUtil.toMap(result)
                var token = data["token"] as String?;
                token?.let {
                    newApi.oneLogin(it).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).normalSub({
                            // data!! throws if a successful response carries null data.
                            UserBiz.login(it.data!!, act)
                        })
                }

            })
    }

    private fun getUiConfig(context: FragmentActivity): ShanYanUIConfig {
        //---xml布局 自定义其他登录方式view
        val xmlTv =
            LayoutInflater.from(context).inflate(R.layout.layout_onelogin_other, null)
        // The top activity is captured once, when the config is built, so the SMS and password
        // buttons start their pages from that activity, not from whichever one is on top at click
        // time.
        var topActivity = ActStackManager.getTopActivity()
        (xmlTv.findViewById(R.id.tv_msg) as TextView).setOnClickListener {
            topActivity.startActivity(Intent(topActivity, PhoneLoginAct::class.java))
        }
        (xmlTv.findViewById(R.id.tv_wx) as TextView).setOnClickListener {
            // This only asks WeChat for authorization; the login continues in the "wx_author"
            // observer registered below.
            ShareBiz.wxAuthor()

        }
        (xmlTv.findViewById(R.id.tv_pass) as TextView).setOnClickListener {
            topActivity.startActivity(Intent(topActivity, PasswordLoginAct::class.java))

        }
        // Observer is bound to the context's lifecycle, and a new one is added on every
        // getUiConfig call; only the latest acts, so one WeChat grant sends one login.
        val page = ++wxPages
        LiveEventBus.get("wx_author", Map::class.java).observe(context) {
            // Example: the first call captures page 1 and the second captures page 2, so wxPages
            // is 2. The first observer compares 1 with 2 and returns, so only the second calls
            // wxLogin.
            if (page != wxPages) return@observe
            // The event's map is sent as the wxLogin body and, for code 600, passed on to
            // BindingPhoneNoAct.
            var wxMap = it as MutableMap<String, Any>
            //微信授权回调
            newApi.wxLogin(wxMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).normalSub({
                    UserBiz.login(it.data!!, context)
                }, {
                    // Only a non-null error with code 600 gets handling in this callback; every
                    // other failure gets nothing here.
                    if (it != null && it.code == 600) {//手机号未绑定
                        BindingPhoneNoAct.start(context, wxMap)
                    }
                })
        }
        // Places the other-login row centered horizontally, 80dp above the bottom of the auth
        // page.
        val xmlTvLayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        xmlTvLayoutParams.setMargins(0, 0, 0, AutoSizeUtil.dp2px(80f))
        xmlTvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        xmlTvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        xmlTv.setLayoutParams(xmlTvLayoutParams)
        //---xml布局 自定义登陆上方标签
        val titleView =
            LayoutInflater.from(context).inflate(R.layout.layout_logo_tv, null)
        (titleView.findViewById(R.id.tv_title) as TextView).setText("请登录")
        (titleView.findViewById(R.id.tv_welcome) as TextView).setText("欢迎来到示例短视频")
        (xmlTv.findViewById(R.id.tv_msg) as TextView).setText("短信验证")
        // The blank layout spans the full width with its own wrapped height.
        val blackView = LayoutInflater.from(context).inflate(R.layout.layout_onelogin_blak, null);
        blackView.setLayoutParams(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each addCustomView call adds one of the three inflated views to the auth page; the nav
        // bar is transparent with empty text, and the SDK logo and slogan are hidden.
        val builder = ShanYanUIConfig.Builder()
            .setNavColor(Color.WHITE)
            .setNavText("")
            .setNavTextColor(0xff080808.toInt())
            .setAuthNavHidden(false)//导航栏是否隐藏
            .setAuthNavTransparent(true)
            .setAuthBGImgPath(getDrawable(R.drawable.ic_zalsaza_login_bg))
            .setLogoHidden(true)
            .setNumberColor(getcolor(R.color.color_f3))//手机号码字体颜色
            .setNumFieldOffsetY(186)//号码栏相对于导航栏的偏移
            .setNumberSize(30)//号码栏字体大小
            .setLogBtnTextColor(getcolor(R.color.white))
            .setLogBtnImgPath(getDrawable(R.drawable.bg_onelogin_btn))
            .setLogBtnOffsetY(280)
            .setAppPrivacyOne("示例短视频用户服务协议", H5Url.USER_AGREEMENT)
            .setAppPrivacyColor(getcolor(R.color.c_333), getcolor(R.color.c_4c5))//隐私条款文字一般文字颜色，协议文字颜色
            .setPrivacyOffsetBottomY(20)
            .setUncheckedImgPath(getDrawable(R.drawable.ic_zalsaza_unchecked))//未选中状态图标
            .setCheckedImgPath(getDrawable(R.drawable.ic_zalsaza_checked))//选中状态图标
            .setPrivacyState(false)//协议勾选框默认勾选状态
            .setSloganTextColor(getcolor(R.color.color_f3)) //slogan字体颜色
            .setSloganOffsetY(150)//slogan偏移
            .setShanYanSloganHidden(true)
            .addCustomView(blackView, true, true, null)
            .addCustomView(titleView, false, false, null)
            .addCustomView(xmlTv, true, false, null)

        builder.setLogBtnText("一键登录");


        return builder.build()
    }
}
