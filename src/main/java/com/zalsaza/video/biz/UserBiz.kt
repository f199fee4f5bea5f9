/*
 * Holds the signed-in user's state in one object: a token plus profile fields, most of them
 * delegated to SPUtil. Setting token updates the login flags, writes the value to sp under "sid"
 * and passes it to Interceptors. saveUserInfo and saveIMInfo copy server results into these
 * fields, and cleanUserInfo resets them. login stores the user, fetches user info, posts
 * LiveEventBus events and then opens the next screen.
 */
package com.zalsaza.video.biz

import a.tlib.LibApp
import a.tlib.utils.SPUtil
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.sp
import android.app.Activity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.api.newApi
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.model.IMKITBean
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.user.act.RelationshipBindingAct
import com.ycbjie.webviewlib.utils.WebkitCookieUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.Interceptors

object UserBiz {
    @JvmStatic
    var cacheUserBean:UserBean? = null
        set(value) {
            field = value
        }
    @JvmStatic
    var isNewUser:Boolean = false
    /**
     * Read from sp when the object initializes. It is declared before isLogin and notLogin so that
     * their initializers see the loaded value.
     */
    var token: String = sp.getString("sid", "")!!
        set(value) {
            // Each assignment recomputes both flags from the new value, persists it under "sid"
            // and hands it to Interceptors.setToken. An empty string means logged out.
            field = value
            isLogin = value.isNotEmpty()
            notLogin = token.isEmpty()
            sp.putString("sid", value)
            Interceptors.setToken(value)
        }

    var isLogin  = token.isNotEmpty()
    var notLogin = token.isEmpty()
    var isAuth by SPUtil("", false)
    var userId by SPUtil<String>("", "")
    var username by SPUtil("", "")
    var nickname by SPUtil("", "")
    var phone by SPUtil("", "")
    var headImg by SPUtil("", "")
    /**
     * These two are plain fields, so unlike the delegated ones they start empty again in every new
     * process.
     */
    var id_number = ""
    var id_name = ""
    var TXIMUsersig by SPUtil<String>("", "")

    @JvmStatic
    fun saveUserInfo(result: UserBean) {
        // The token is set first, so the login flags and Interceptors are updated before the
        // profile fields.
        UserBiz.token = result.token
        userId = result.user_id
        phone = result.mobile
        username = result.username
        nickname = result.nickname
        headImg = result.headimg
        isAuth = result.is_auth

    }

    @JvmStatic
    fun cleanUserInfo(){
        // Going through the token setter also writes an empty "sid" and sets notLogin to true.
        // WebView cookies are removed at the end.
        token = ""
        userId = ""
        phone = ""
        username = ""
        headImg = ""
        TXIMUsersig = ""
        nickname = ""
        isAuth = false
        isLogin = false
        WebkitCookieUtils.removeCookie(LibApp.app)
    }

    @JvmStatic
    fun saveIMInfo(bean: IMKITBean?) {
        // A null bean changes nothing. Otherwise the IM values overwrite the userId, username and
        // headImg written by saveUserInfo.
        if(bean!=null){
            userId = bean.userID
            TXIMUsersig = bean.userSig
            username = bean.userName
            headImg = bean.userAvatar
        }
    }
    @JvmStatic
    fun login(data: UserBean, context: Activity){
        // Saving first puts the token into Interceptors.setToken before the getUserInfo request is
        // made.
        saveUserInfo(data)

        newApi.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .normalSub({ data ->
                    //登陆操作
                    LiveEventBus.get<Any>("mine_refresh").post(null)
                    LiveEventBus.get<Any>("day_active").post(null)
                    // load_watch_progress carries is_auth, which may be null, while the other
                    // three events carry null.
                    LiveEventBus.get<Any>("load_watch_progress").post(data.data?.is_auth)
                    LiveEventBus.get<Any>("load_follow_user_video").post(null)
                    data.data?.let {result->
                        if(OneLoginBiz.hasRedBag){
                            // The reward page opens in addition to the navigation below, not
                            // instead of it.
                            CommonWebActivity.startAct(context,H5Url.GOLD_REWARD,true)
                        }
                        // "0" opens MainActivity, and "1" sets isNewUser and opens
                        // RelationshipBindingAct. Any other value, or null data, opens nothing.
                        if (result.is_first_login == "0") {
                            MainActivity.start(context)
                        } else if (result.is_first_login == "1") {
                            isNewUser = true
                            RelationshipBindingAct.start(context, true)
                        }
                    }
                })

    }
}
