/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method maps to one request, and
 * each returns an RxJava Single that emits the ResWrapper envelope once subscribed. Form posts
 * build their bodies from @Field or @FieldMap arguments, one upload sends multipart parts, and GET
 * calls take query values. Host rewriting and the shared appType header are applied outside this
 * interface, by the interceptors the newApi instance is built with.
 */
package com.zalsaza.video.api

import a.tlib.utils.AppUtil
import a.tlib.utils.retrofit.ResWrapper
import com.zalsaza.video.model.AliAuthBean
import com.zalsaza.video.model.CheckVersionBean
import com.zalsaza.video.model.GiftAmountListBean
import com.zalsaza.video.model.GoldBean
import com.zalsaza.video.model.LivenessBean
import com.zalsaza.video.model.RegionBean
import com.zalsaza.video.model.ShopCodeInfoBean
import com.zalsaza.video.model.ShortVideoShareBean
import com.zalsaza.video.model.TeamManageBean
import com.zalsaza.video.model.TeamManageListBean
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.act.InviteAct
import com.zalsaza.video.ui.user.act.YouboGardenAct
import com.zalsaza.video.ui.user.dialog.ImageCheckDia
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Paths that start with a slash resolve from the host root and ignore any path in the base URL,
 * while paths without one are appended to the base URL's path.
 */
interface NewApi {

    // 用户相关

    @POST("/api/v4/user/ali-auth-param")
    fun getAliAuthParam(): Single<ResWrapper<AliAuthBean>>

    /**
     * Registers with a mobile number and SMS code; the nullable UserBean means a successful
     * envelope may still carry no user.
     */
    @FormUrlEncoded
    @POST("api/v4/user/fast-register")
    fun register(
            @Field("mobile") mobile: String,
            @Field("code") code: String,
            @Field("client") client: String,
            @Field("pwd") pwd: String,
            @Field("confirm_pwd") confirmPwd: String
    ): Single<ResWrapper<UserBean?>>

    /**
     * Takes the same fields as register, except that new_pwd replaces pwd; the two password fields
     * are sent as given, with no comparison here.
     */
    @FormUrlEncoded
    @POST("api/v4/user/fast-reset-password")
    fun resetPassword(
            @Field("mobile") mobile: String,
            @Field("code") code: String,
            @Field("client") client: String,
            @Field("new_pwd") newPwd: String,
            @Field("confirm_pwd") confirmPwd: String
    ): Single<ResWrapper<UserBean?>>

    /**
     * Kotlin callers that omit source send 2; Kotlin's default-argument handling fills this in at
     * the call site, not Retrofit.
     */
    @FormUrlEncoded
    @POST("api/v4/user/fast-login")
    fun login(
            @Field("mobile") mobile: String,
            @Field("code") code: String,
            @Field("client") client: String,
            @Field("source") source: Int = 2
    ): Single<ResWrapper<UserBean?>>

    /**
     * Unlike the code-based logins, the user type here is declared non-null.
     */
    @FormUrlEncoded
    @POST("api/v4/user/fast-password-login")
    fun passwordLogin(@Field("username") username: String, @Field("password") password: String): Single<ResWrapper<UserBean>>

    /**
     * The payload is a plain String rather than a model.
     */
    @FormUrlEncoded
    @POST("api/v4/invest/before")
    fun payGiftAmount(
            @Field("pay_code") payCode: String,
            @Field("platform") platform: String,
            @Field("invest_id") investId: String
    ): Single<ResWrapper<String>>

    /**
     * 发送短信
     */
    @FormUrlEncoded
    @POST("api/v4/misc/sms/send")
    fun sendSms(@Field("mobile") mobile: String, @Field("client") client: String = AppUtil.deviceId): Single<ResWrapper<Any>>

    /**
     * Both defaults are evaluated at each call, so version always reflects the running build's
     * version name unless a caller passes one.
     */
    @FormUrlEncoded
    @POST("api/v4/version")
    fun checkVersion(@Field("version") version: String = AppUtil.getVersionName(), @Field("app_type") appType: String = "6"): Single<ResWrapper<CheckVersionBean?>>

    /**
     * 获取用户信息
     */
    @GET("/fast/v1/user/user-info")
    fun getUserInfo(): Single<ResWrapper<UserBean>>

    /**
     * The captcha payload arrives as a String-to-String map with no model class.
     */
    @GET("/api/v4/misc/captcha")
    fun captcha(): Single<ResWrapper<Map<String, String>>>


    // 用户中心相关
    @FormUrlEncoded
    @POST("/fast/v1/user/bind-withdraw")
    fun bindAlipay(@Field("code") code: String): Single<ResWrapper<Any>>

    /**
     * The keys are sent exactly as written, so their mixed casing must be kept.
     */
    @FormUrlEncoded
    @POST("/fast/v1/user/certification")
    fun certification(
            @Field("certify_id") certifyId: String,
            @Field("certName") certName: String,
            @Field("certNo") certNo: String
    ): Single<ResWrapper<Any>>

    /**
     * page and page_size are sent as strings, so any number conversion is up to the caller.
     */
    @FormUrlEncoded
    @POST("/fast/v1/user/gold-list")
    fun getGoldList(@Field("page") page: String, @Field("page_size") pageSize: String): Single<ResWrapper<GoldBean>>

    /**
     * This POST has no fields, so Retrofit sends an empty body; the same holds for the other
     * parameterless POSTs here.
     */
    @POST("/fast/v1/user/gold-detail")
    fun getGoldDetail(): Single<ResWrapper<GoldBean.GoldDetail>>

    @FormUrlEncoded
    @POST("/fast/v1/user/liveness-list")
    fun getLivenessList(@Field("page") page: String, @Field("page_size") pageSize: String): Single<ResWrapper<LivenessBean>>


    @POST("/fast/v1/user/liveness-detail")
    fun getLivenessDetail(): Single<ResWrapper<LivenessBean.LivenessDetail>>

    /**
     * comf_password is the exact form key; changing its spelling would send a different field.
     */
    @FormUrlEncoded
    @POST("/fast/v1/user/change-pass")
    fun tokenChangePassword(
            @Field("password") password: String,
            @Field("comf_password") comfPassword: String,
            @Field("mobile") mobile: String,
            @Field("code") code: String,
            @Field("client") client: String
    ): Single<ResWrapper<Any>>

    /**
     * The response model is nested inside YouboGardenAct, which ties this endpoint to that class.
     */
    @GET("/fast/v1/user/account-info")
    fun getAccountInfo(): Single<ResWrapper<YouboGardenAct.AccountInfoBean>>

    @FormUrlEncoded
    @POST("fast/v1/user/withdraw")
    fun withdraw(@Field("withdraw_amount") withdrawAmount: String): Single<ResWrapper<Any>>

    @POST("fast/v1/user/my-team-list")
    @FormUrlEncoded
    fun teamManageList(@FieldMap requestParam: Map<String, @JvmSuppressWildcards Any>): Single<ResWrapper<TeamManageListBean>>

    @FormUrlEncoded
    @POST("fast/v1/user/my-team-detail")
    fun teamDetail(@Field("user_id") userId: String): Single<ResWrapper<TeamManageBean>>

    /**
     * 配置相关
     */
    @FormUrlEncoded
    @POST("/fast/v1/index/get-config")
    fun getConfig(@Field("name") name: String): Single<ResWrapper<Any>>

    @POST("/fast/v1/index/gd-address-info")
    fun gdAddressInfo(): Single<ResWrapper<Any>>

    /**
     * Both coordinates travel as strings, in separate longitude and latitude fields.
     */
    @FormUrlEncoded
    @POST("/fast/v1/index/gd-regeo")
    fun gdRegeo(@Field("longitude") longitude: String, @Field("latitude") latitude: String): Single<ResWrapper<Any>>

    @POST("/fast/v1/index/write-day-active")
    fun writeDayActive(): Single<ResWrapper<Any>>

    /**
     * The result is an untyped String-to-Int map.
     */
    @POST("/fast/v1/bourse/is-regest")
    fun isRegest(): Single<ResWrapper<Map<String, Int>>>

    /**
     * Only the entries present in the map are sent, so callers decide which profile fields to
     * edit.
     */
    @FormUrlEncoded
    @POST("/fast/v1/user/edit-info")
    fun commitEditInfo(@FieldMap requestParam: Map<String, @JvmSuppressWildcards Any>): Single<ResWrapper<Any>>

    @FormUrlEncoded
    @POST("/fast/v1/user/init-smart-verify")
    fun initSmartVerify(
            @Field("certName") certName: String,
            @Field("certNo") certNo: String,
            @Field("metaInfo") metaInfo: String
    ): Single<ResWrapper<Map<String, String>>>

    @FormUrlEncoded
    @POST("/fast/v1/user/open-member")
    fun openMember(@Field("pay_type") payType: String, @Field("channel") channel: String, @Field("pay_money") payMoney: String): Single<ResWrapper<Any>>

    @FormUrlEncoded
    @POST("/fast/v1/user/bind-pid")
    fun bindPid(@Field("fast_code") fastCode: String): Single<ResWrapper<Any>>

    @POST("api/v4/invest/list")
    fun getGiftAmountList(): Single<ResWrapper<GiftAmountListBean>>

    /**
     * Parts are sent in list order, and the response is typed as a nullable list of strings.
     */
    @Multipart
    @POST("api/v4/user/material")
    fun uploadSingleImage(@Part partList: List<MultipartBody.Part>): Single<ResWrapper<List<String>?>>

    /** 获取邀请信息 */
    @POST("api/v4/share/get_shar_poster")
    @FormUrlEncoded
    fun getSharePoster(@Field("type") type: String): Single<ResWrapper<InviteAct.InviteBean>>

    /** 绑定上级 */
    @POST("api/v4/user/shop-code")
    @FormUrlEncoded
    fun bindSuperior(@Field("shop_code") code: String, @Field("type") type: String): Single<ResWrapper<Any>>

    /**
     * Because this is a GET, shop_code goes in the query string instead of a form body.
     */
    @GET("api/v4/shop/detail-by-code")
    fun getShopInfoByShopCode(@Query("shop_code") code: String): Single<ResWrapper<ShopCodeInfoBean>>

    /** 微信相关 */
    @POST("api/v4/user/wx-login")
    @FormUrlEncoded
    fun wxLogin(@FieldMap requestParam: Map<String, @JvmSuppressWildcards Any>): Single<ResWrapper<UserBean>>

    /**
     * Follows the same map convention as wxLogin and also returns a UserBean.
     */
    @POST("api/v4/user/wx-bind")
    @FormUrlEncoded
    fun wxBind(@FieldMap requestParam: Map<String, @JvmSuppressWildcards Any>): Single<ResWrapper<UserBean>>

    /**
     * Uses the same path as getSharePoster, but with an Int type and a different response model;
     * both ID fields are always sent, and the defaults fill in any that a caller omits.
     */
    @POST("api/v4/share/get_shar_poster")
    @FormUrlEncoded
    fun sharePoster(
            @Field("type") type: Int,
            @Field("article_id") articleId: String = "",
            @Field("short_video_id") shortVideoId: String = ""
    ): Single<ResWrapper<ShortVideoShareBean>>

    /**
     * Fetches all region data in one request with no parameters.
     */
    @GET("/api/v4/misc/all")
    fun getAddressList(): Single<ResWrapper<RegionBean>>


    /**
     * Unlike sendSms, client has no default here, and the captcha answer is required.
     */
    @POST("/api/v4/misc/sms/fast-send")
    @FormUrlEncoded
    fun fastSend(@Field("mobile") mobile: String, @Field("client") client: String, @Field("captcha") captcha: String): Single<ResWrapper<ImageCheckDia.FastSendResultBean>>

    /**
     * Exchanges a single token for a UserBean.
     */
    @POST("api/v4/user/sy-login")
    @FormUrlEncoded
    fun oneLogin(@Field("token") token: String): Single<ResWrapper<UserBean>>

}
