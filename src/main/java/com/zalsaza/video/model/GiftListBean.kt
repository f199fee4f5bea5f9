package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import java.io.Serializable

/**
 * The gift list (list, today's limit, available gold) and, built by GiftRechargeDia, one
 * recharge amount: id, diamonds, money (rmb) and whether it is selected.
 */
class GiftListBean(
    var id: String = "",
    var diamond: Int = 0,
    var rmb: String = "",
    var isSelect: Boolean = false
) : Serializable {
    /**
     * Every constructor parameter has a default, so the JVM class also gets a no-argument
     * constructor.
     */
    var money = ""
    var list: List<Gift>? = null
    var surplus_limit = ""
    var available_gold = ""

    class Gift : IRVListBean, Serializable {
        var id = ""
        var golds = ""
        var name = ""
        var cover = ""
        var select = false
    }
}
