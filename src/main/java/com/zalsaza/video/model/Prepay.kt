/*
 * Holds prepay fields as strings that default to empty; package is backquoted because it is a
 * Kotlin keyword.
 */
package com.zalsaza.video.model

data class Prepay(
    var appid: String = "",
    var noncestr: String = "",
    var `package`: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var sign: String = "",
    var timestamp: String = "",
)
