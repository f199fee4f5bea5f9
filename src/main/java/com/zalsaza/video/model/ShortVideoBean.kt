package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.tencent.rtmp.TXVodPlayer
import java.io.Serializable

class ShortVideoBean : Serializable, IRVListBean {

    constructor()

    /**
     * Wraps an ad so it can sit in the same list as video items. Every video field keeps its
     * default value.
     */
    constructor(ad: TTNativeExpressAd?) {
        this.ad = ad
    }

    var pos = 0

    var ad: TTNativeExpressAd? = null

    /**
     * Kept out of Java serialization, so this is always null after an instance is deserialized.
     */
    @Transient
    var vodPlayer: TXVodPlayer? = null
    /**
     * Placeholder size until the real one is set: 1080x1920 is a 9:16 portrait ratio.
     */
    var videoWidth = 1080
    var videoHeight = 1920
    var list: MutableList<ShortVideoBean> = ArrayList()

    /**
     * id :
     * type : video
     * source : pro
     * user_id :
     * status : Up
     * sort :
     * lat :
     * lng :
     * province : null
     * city : null
     * product_des :
     * machine_result : pass
     * machine_result_info : ["normal/normal 0"]
     * man_result :
     * man_result_info :
     * man_check_time :
     * play_url :
     * cover_url :
     * cover_gif :
     * like_ghost :
     * view_ghost :
     * created_at :
     * length : 6.633
     * forward_ghost :
     * is_delete :
     * tencent_video_id :
     * is_secret : 0
     * is_blacklisted :
     * img :
     * img_length :
     * title :
     * user : {"id":"","nick_name":"","head_img":"","is_anchor":"未认证"}
     * tag_names : ["好物推荐","美图的艺人"]
     * is_top : 0
     * is_show : 0
     * tag_name :
     */

    var id = ""
    var type = ""
    var source = ""
    var user_id = ""
    var status = ""
    var sort = ""
    var lat = ""
    var lng = ""
    var province = ""
    var city = ""
    /**
     * Typed as Any so any JSON shape is accepted here. Callers must check the runtime type before
     * use.
     */
    var product_des: Any = ""
    var machine_result = ""
    var machine_result_info = ""
    var man_result = ""
    var man_result_info = ""
    var man_check_time = ""
    var play_url = ""
    var cover_url = ""
    var cover_gif = ""
    var like_ghost = ""
    var view_ghost = ""
    var created_at = ""
    var length = ""
    var forward_ghost = ""
    var is_delete = ""
    var tencent_video_id = ""
    var is_secret = ""
    var is_blacklisted = ""
    var img: Any = ""
    var img_length = ""
    var title = ""
    var head_img = ""
    private var nickname = ""
    /**
     * Reads the nick name from user; without a user, the nickname field that the setter writes.
     */
    fun getNickname(): String {
        return user?.nick_name ?: nickname
    }

    fun setNickname(nickname: String) {
        this.nickname = nickname
    }

    var user: UserBean? = UserBean()
    var tag_names = ""
    var is_top = 0
    var is_show = ""
    var tag_name = ""
    var is_anchor = false

    var is_follow = false
    var is_like = false
    var like_num = 0
    var comment_num = 0
    var forward_num = 0
    var isBegin = false// 是否正在播放视频
    var hasPlayEnd = false// 是否播放完成

    var isSelf = false// 是否自己发布的
    var showDel = false// 是否显示删除按钮

    /**
     * Starts as an empty ShortVideoWatch, so callers can read progress without a null check.
     */
    var watch: ShortVideoWatch = ShortVideoWatch()
}
