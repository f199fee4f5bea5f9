/*
 * Holds one team's summary: an optional parent user, image strings, a show_next_user flag kept as
 * a string, and a nested liveness record listing per-star user counts.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean

/**
 * description 团队认证
 */
class TeamManageBean : IRVListBean {
    var parent: UserBean? = null

    var base_liveness:BaseLiveness = BaseLiveness()

    var headimg: String = ""

    var cover_img: String = ""

    var p_headimg: String = ""

    var show_next_user: String = "0"

    /**
     * Declared inner, so each BaseLiveness keeps a reference to an enclosing TeamManageBean and
     * can only be created through one.
     */
    inner class BaseLiveness{

        var ally_liveness:String=""

        var hero_liveness:String=""

        var total_liveness:String=""

        var star_user_count:List<StarUserCount> =ArrayList()
    }

    inner class StarUserCount{
        var num:Int = 0

        var id:Int = 0

        var title:String = ""

    }

}
