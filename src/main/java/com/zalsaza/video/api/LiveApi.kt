/*
 * Declares the Retrofit interface for the video backend: feeds, uploads, likes, follows, comments,
 * gifts, income and withdrawals, search, and the message center. Every method is a POST to an
 * index.php route chosen by its r query value, and each returns an RxJava Single of ResWrapper<T>,
 * so no request is sent until a caller subscribes. The implementation is built once as liveApi in
 * LiveApiKt, where LiveHostInterceptor moves every call onto HostConfig.liveHost while the paths
 * and queries declared here stay as they are. Routes with a leading slash resolve from the host
 * root; the others resolve relative to the base URL's path.
 */
package com.zalsaza.video.api

import a.tlib.utils.retrofit.ResWrapper
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.CommentBean
import com.zalsaza.video.model.GiftListBean
import com.zalsaza.video.model.IMKITBean
import com.zalsaza.video.model.MessageBean
import com.zalsaza.video.model.NewCommentListBean
import com.zalsaza.video.model.ReceiveGiftBean
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.model.ShortVideoLabelsBean
import com.zalsaza.video.model.ShortVideoShareBean
import com.zalsaza.video.model.ShortVideoWatch
import com.zalsaza.video.model.SingleBean
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.model.WithdrawRecordBean
import com.zalsaza.video.ui.message.fra.MessageFra
import com.zalsaza.video.ui.user.act.DividendExplainAct
import com.zalsaza.video.ui.user.act.MyGiftAct
import com.zalsaza.video.ui.user.act.MyIncomeAct
import com.zalsaza.video.ui.user.fra.FollowUserListFra
import com.zalsaza.video.ui.user.fra.GiftListFra
import com.zalsaza.video.ui.video.fra.SearchResultListFra
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface LiveApi {

    //获取文件上传凭证
    @POST("index.php?r=lv/short-video/file-sign")
    fun videoSign(): Single<ResWrapper<SingleBean>>

    //创建视频
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/video-create")
    fun uploadShortVideoInfo(@FieldMap map: @JvmSuppressWildcards Map<String, Any>): Single<ResWrapper<Any>>

    //分页列表
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/short-video-list")
    fun getShortVideoMainList(
        @Field("page") page: Int,
        @Field("page_size") page_size: Int = 10,
        @Field("type") type: Int = 1
    ): Single<ResWrapper<ShortVideoBean>>

    //短视频点赞
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/video-like")
    fun likeVideo(@Field("video_id") video_id: String): Single<ResWrapper<Any>>

    //关注主播
    @FormUrlEncoded
    @POST("index.php?r=lv/relationship/follow")
    fun followAnchor(
        @Field("f_user_id") f_user_id: String,
        @Field("live_room_id") live_room_id: String = ""
    ): Single<ResWrapper<Any>>

    //取消关注
    @FormUrlEncoded
    @POST("index.php?r=lv/relationship/unfollow")
    fun unFollowAnchor(
        @Field("uf_user_id") uf_user_id: String,
    ): Single<ResWrapper<Any>>

    //评论列表
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/comment-list")
    fun commentList(
        @Field("video_id") video_id: String,
        @Field("page") page: Int = 1,
        @Field("parent_id") parent_id: Int = 0
    ): Single<ResWrapper<CommentBean>>

    //新评论列表
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/comment-list-new")
    fun commentListNew(
        @Field("short_video_id") short_video_id: String,
        @Field("comment_id") comment_id: Int = 0,
        @Field("parent_id") parent_id: Int = 0,
        @Field("offset") offset: Int,
        @Field("page_size") page_size: Int
    ): Single<ResWrapper<NewCommentListBean>>

    //新的评论接口
    @FormUrlEncoded
    @POST("/index.php?r=lv/short-video/comment-new")
    fun commentNew(
        @Field("short_video_id") short_video_id: String,
        @Field("content") content: String,
        @Field("comment_id") comment_id: String,
        @Field("at_user_id") at_user_id: String
    ): Single<ResWrapper<List<NewCommentListBean.NewCommentBean>>>

    //我的视频
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/owner-videos")
    fun mineVideoList(
        @Field("user_id") id: String = UserBiz.userId,
        @Field("type") type: Int,
        @Field("page") page: Int,
        @Field("page_size") page_size: Int = 21
    ): Single<ResWrapper<List<ShortVideoBean>>>

    //获取登录信息
    @FormUrlEncoded
    @POST("index.php?r=lv/user/tim-login-info")
    fun loginIM(@Field("force") force: Int): Single<ResWrapper<IMKITBean>>

    //创建评论
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/create-comment")
    fun createComment(
        @Field("video_id") video_id: String,
        @Field("content") content: String,
        @Field("comment_id") comment_id: Int
    ): Single<ResWrapper<CommentBean.Comment>>

    //新评论接口点赞
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/video-like-new")
    fun videoLikeNew(
        @Field("video_id") video_id: String,
        @Field("comment_id") comment_id: String = ""
    ): Single<ResWrapper<Any>>

    //删除评论
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/edit-comment")
    fun delComment(@Field("comment_id") comment_id: Int): Single<ResWrapper<Any>>


    //礼物列表
    @POST("index.php?r=fast/gift/gift-list")
    fun giftList(): Single<ResWrapper<GiftListBean>>


    /**
     * Posts gift_id, gift_num, video_id and password as form strings, so a caller must turn the
     * count into text first; for example, three gifts are sent as "3". The reply body is left
     * untyped as Any.
     */
    @FormUrlEncoded
    @POST("index.php?r=fast/gift/present")
    fun sendGift(
        @Field("gift_id") gift_id: String,
        @Field("gift_num") gift_num: String,
        @Field("video_id") video_id: String,
        @Field("password") password: String
    ): Single<ResWrapper<Any>>


    /**
     * Fetches one page of ingots records filtered by type, with page and page_size also passed as
     * strings, for example "1" and "20". Each entry is parsed into GiftListFra.MyGiftBean, a type
     * nested in a UI fragment class.
     */
    @FormUrlEncoded
    @POST("index.php?r=fast/gift/ingots-record")
    fun ingotRecord(
        @Field("type") type: String,
        @Field("page") page: String,
        @Field("page_size") page_size: String
    ): Single<ResWrapper<List<GiftListFra.MyGiftBean>>>

    //我的-个人信息
    @FormUrlEncoded
    @POST("index.php?r=fast/user/user-info")
    fun mineInfo(@Field("user_id") user_id: String? = null): Single<ResWrapper<UserBean>>

    //短视频标签列表
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/tag-list")
    fun getShortVideoLabels(@Field("type") type: Int=1): Single<ResWrapper<ShortVideoLabelsBean>>


    //短视频-查看视频
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/video-play")
    @Headers("repeat:close_after")
    fun statisticsPlay(@Field("video_id") video_id: String): Single<ResWrapper<Any>>

    //短视频-上报进度
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/watch-video")
    fun videoProgress(
        @Field("current_progress") current_progress: Int,
        @Field("type") type: Int = 1,
        @Field("extra") extra: String = ""
    ): Single<ResWrapper<Any>>

    //短视频-观看进度
    @POST("/index.php?r=lv/short-video/watch-progress")
    fun videoWatchProgress(): Single<ResWrapper<ShortVideoWatch>>


    //我的 获取关注列表
    @FormUrlEncoded
    @POST("/index.php?r=fast/user/follow-list")
    fun followList(@Field("type") type: String,
                   @Field("page") page: String,
                   @Field("page_size") page_size: String,
                   @Field("word") word: String): Single<ResWrapper<FollowUserListFra.FollowUserListBean>>

    //我的 获取收益
    @POST("/index.php?r=fast/user/owner-income")
    fun getMyIncome(): Single<ResWrapper<MyIncomeAct.IncomeBean>>

    //提现记录
    @FormUrlEncoded
    @POST("/index.php?r=fast/user/real-withdraw-list")
    fun realWithdrawList(@Field("page") page: String,
                   @Field("page_size") page_size: String): Single<ResWrapper<MyIncomeAct.IncomeBean>>

    //分红列表
    @FormUrlEncoded
    @POST("/index.php?r=fast/user/dividends-list")
    fun getDividendsList(@Field("page") page: String,
                         @Field("page_size") page_size: String): Single<ResWrapper<List<DividendExplainAct.DividendRecordBean>>>

    //搜索
    @FormUrlEncoded
    @POST("/index.php?r=lv/search-all/fast-search-for")
    fun search(@Field("search_type") search_type: String,
               @Field("word") word: String,
               @Field("page") page: String): Single<ResWrapper<SearchResultListFra.SearchResultListBean>>

    //搜索用户
    @FormUrlEncoded
    @POST("/index.php?r=lv/search-all/fast-search-for")
    fun searchUser(@Field("search_type") search_type: String,
                   @Field("word") word: String,
                   @Field("page") page: String): Single<ResWrapper<MutableMap<String, MutableList<UserBean>>>>

    //用户排行榜
    @POST("/index.php?r=fast/user/user-rank")
    fun getUserRank(): Single<ResWrapper<MyGiftAct.UserRankBean>>


    //创建广告位
    @POST("/index.php?r=fast/pangle/creat-ad")
    fun createAd(): Single<ResWrapper<MutableMap<String, String>>>


    //获取消息红点数
    @POST("index.php?r=chat/message-center/fast-msg-count")
    fun fastMsgCount(): Single<ResWrapper<MessageFra.MessageCountBean>>

    //消息中心
    @FormUrlEncoded
    @POST("index.php?r=chat/message-center/fast-msg-list")
    fun fastMsgList(@Field("branch") branch: Int,
                    @Field("page") page: Int,
                    @Field("page_size") page_size: Int): Single<ResWrapper<MutableList<MessageBean>>>

    //消息已读
    @FormUrlEncoded
    @POST("index.php?r=chat/message-center/read-single-msg")
    fun readSingleMsg(@Field("push_id") push_id: String): Single<ResWrapper<Any>>

    //设置视频私密
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/set-secret")
    fun shortVideoSetSecret(
        @Field("video_id") video_id: String,
        @Field("is_secret") is_secret: Int
    ): Single<ResWrapper<Any>>

    //视频 置顶
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/top")
    fun shortVideoTop(
        @Field("video_id") video_id: String,
    ): Single<ResWrapper<Any>>
    //视频 取消置顶
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/un-top")
    fun shortVideoUnTop(
        @Field("video_id") video_id: String,
    ): Single<ResWrapper<Any>>

    //评论黑名单
    @FormUrlEncoded
    @POST("/index.php?r=lv/short-video/short-video-set-back-list")
    fun setBlock(@Field("target_user_id") id: String): Single<ResWrapper<Any>>

    //评论删除关注
    @FormUrlEncoded
    @POST("/index.php?r=lv/short-video/short-video-set-back-list")
    fun delFollowUser(@Field("target_user_id") target_user_id: String): Single<ResWrapper<Any>>

    //短视频详情
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/short-video-info")
    fun shortVideoInfo(@Field("short_video_id") short_video_id: String): Single<ResWrapper<ShortVideoBean>>

    //收到的礼物
    @FormUrlEncoded
    @POST("/index.php?r=fast/gift/receive-gift")
    fun receiveGift(
        @Field("page") page: String,
        @Field("page_size") page_size: String
    ): Single<ResWrapper<List<ReceiveGiftBean>>>

    //转到积分
    @FormUrlEncoded
    @POST("/index.php?r=fast/gift/withdraw-to-balance")
    fun withdrawToBalance(@Field("gift_ids") gift_ids: String): Single<ResWrapper<Any>>

    //提现
    @FormUrlEncoded
    @POST("index.php?r=fast/gift/withdraw-to-exchange")
    fun withdrawToExchange(
        @Field("campbell") campbell: String
    ): Single<ResWrapper<Map<String, String>>>

    //提现记录 list
    @POST("/index.php?r=fast/gift/withdraw-record")
    fun withdrawRecord(): Single<ResWrapper<List<WithdrawRecordBean>>>

    //短视频分享统计
    @FormUrlEncoded
    @POST("index.php?r=lv/short-video/video-share")
    fun shareShortVideo(@Field("video_id") video_id: String): Single<ResWrapper<ShortVideoShareBean?>>
}
