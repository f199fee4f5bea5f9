/*
 * Serves as both a team list response and its row type. The top-level counts and
 * team_base_liveness sit beside a data list of this same class, whose entries fill the per-user
 * fields.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean

/**
 * description 团队认证列表
 */
class TeamManageListBean : IRVListBean {

    var team_base_liveness: String = "0"
    var invalid_num: Int = 0
    var valid_num: Int = 0
    var data: List<TeamManageListBean> = ArrayList()


    var user_name: String = ""
    var user_id: String = ""
    var mobile_phone:String = ""
    var nick_name: String = ""
    var headimg: String = ""
    var created_at: Long = 0
    var cover_img:String=""
    var base_liveness:String=""


}
