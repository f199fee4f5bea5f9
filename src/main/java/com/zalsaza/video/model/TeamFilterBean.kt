/*
 * Selectable filter entry for a multi-type list adapter.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import com.chad.library.adapter.base.entity.MultiItemEntity

class TeamFilterBean(id: Int, text: String, check: Boolean, itemType: Int = 0) : IRVListBean, MultiItemEntity {
    var id = 0
    var check = false
    var text = ""

    override var itemType: Int = 0

    /**
     * Copies the constructor arguments into the mutable fields; itemType is 0 when omitted.
     */
    init {
        this.id = id
        this.text = text
        this.check = check
        this.itemType = itemType
    }
}
