package com.zalsaza.video.model

/**
 * Every field is a val fixed at "", so code holding an instance can never set them afterwards.
 */
class IMKITBean {

    //用户头像地址
    val userAvatar = ""

    //用户昵称
    val userName = ""

    //用户签名
    val userSig = ""

    //用户唯一标识
    val userID = ""
}
