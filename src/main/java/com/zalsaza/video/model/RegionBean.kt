/*
 * A region entry that can appear in a picker, with nested child regions forming a tree.
 */
package com.zalsaza.video.model

import com.contrarywind.interfaces.IPickerViewData

class RegionBean: IPickerViewData {
    var region_id = 0
    var parent_id = 0
    var region_name = ""
    var region_type = ""

    var child: ArrayList<RegionBean> = arrayListOf()

    /**
     * The picker shows region_name as each item's text.
     */
    override fun getPickerViewText(): String {
        return region_name
    }
}
