/*
 * Carries one user's profile, account and counter data as mutable fields. Most are strings with
 * empty or zero defaults, so no field starts null. The only computed member, sexText, turns the
 * numeric sex code into a display label. The class implements java.io.Serializable and the
 * one-argument function type taking a UserBean.
 */
package com.zalsaza.video.model

import java.io.Serializable

/**
 * description 用户
 */
class UserBean : Serializable,(UserBean)->Unit {
    override fun invoke(p1: UserBean) {
        TODO("Not yet implemented")
    }

    /**
     * Several fields hold overlapping data under different spellings, such as nickname and
     * nick_name, headimg and headimgurl, and phone, mobile and mobile_phone. Nothing here links
     * them, so each is set and read on its own.
     */
    var user_name: String = ""
    var user_id: String = ""
    var name: String = ""
    var headImage: String = ""
    var is_first_login: String = "0"
    var age: String = ""
    var headimgurl: String = ""
    var headimg: String = ""
    var birthday: String = ""
    var constellation: String = ""
    var province: String = ""
    var province_name: String = ""
    var city: String = ""
    var city_name: String = ""
    var district: String = ""
    var district_name: String = ""
    var nickname: String = ""
    var nick_name: String = ""
    var star_id: String = ""
    var rank_id: String = ""
    var is_memeber: String = ""
    var member_time: String = ""
    var gold: String = ""
    var base_liveness: String = ""
    var extra_liveness: String = ""
    var rank_name: String = ""
    var alipay_bind_id: String = ""
    var alipay_nick_name: String = ""
    var phone: String = ""
    var tbb_code: String = ""//tbb-code
    var fast_code: String = ""//填写快码
    var is_auth: Boolean=false//是否实名验证兄弟
    var auth_tips: String=""//认证兄弟话术
    var secret_num: String = ""
    var review_num: String = ""//审核数
    var owner_videos_num: String = ""
    var fans_num: String = ""//粉丝数
    var follow_num: String = ""  //关注数
    var like_num: String = ""  //获赞数
    var description: String = ""
    var is_follow: Int = 0//0 未关注 1 已关注
    var sex=0//1男 2女
    var is_parent: Int = 0//0 不是上级  1 是上级
    var id_number: String = ""//身份证号码
    var id_name: String = ""//身份证名字
    var star_title: String = ""
    var mobile_phone:String = ""
    var mobile:String = ""
    var token:String=""
    var username:String=""
    var video_num:String = ""

    val sexText:String
        get(){
            // Codes 1 and 2 map to 男 and 女. The default 0 and any other value fall to 保密, so sex=3
            // yields 保密.
            return when(sex){
                1->"男"
                2->"女"
                else->"保密"
            }
        }

    private fun setSexText(value: String) {

    }
}
