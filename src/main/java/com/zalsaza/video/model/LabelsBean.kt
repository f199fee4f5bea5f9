/*
 * A tag whose id and name come from the constructor; created_at and is_show start at 0.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean

class LabelsBean(id: String, tag_name: String) : IRVListBean {

    var id = ""
    var created_at: Long = 0L
    var is_show = 0
    var tag_name = ""

    init {
        this.id = id
        this.tag_name = tag_name
    }
}
