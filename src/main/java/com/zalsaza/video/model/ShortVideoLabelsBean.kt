/*
 * Holds LabelsBean entries in tag_list, which starts as an empty list.
 */
package com.zalsaza.video.model

class ShortVideoLabelsBean {
    val tag_list: List<LabelsBean> = ArrayList()
}
