package com.zalsaza.video.model

/**
 * The signed Alipay auth parameters that AliPayBiz joins into its authInfo string.
 */
class AliAuthBean {
    /**
     * The property names match the server's keys, so keep them as they are.
     */
    var apiname = ""
    var method = ""
    var app_id = ""
    var app_name = ""
    var biz_type = ""
    var pid = ""
    var product_id = ""
    var scope = ""
    var target_id = ""
    var auth_type = ""
    var sign_type = ""
    var sign = ""
}
