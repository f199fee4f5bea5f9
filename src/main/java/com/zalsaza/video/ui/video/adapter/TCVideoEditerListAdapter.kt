/*
 * Binds each picked media file to a grid cell. Video items get a formatted duration label, and
 * every item gets a thumbnail that Glide loads from its URI. The selection mark follows the item's
 * isSelected flag.
 */
package com.zalsaza.video.ui.video.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo
import com.tencent.qcloud.ugckit.utils.DateTimeUtil
import com.zalsaza.video.R

class TCVideoEditerListAdapter : BaseQuickAdapter<TCVideoFileInfo, BaseViewHolder>(R.layout.ugckit_item_ugc_video) {

    override fun convert(holder: BaseViewHolder, item: TCVideoFileInfo) {
        // File type 0 is a video, which shows its duration
        if (item.fileType == 0) {
            // The duration is divided by 1000 before formatting, so it is treated as milliseconds;
            // for example, 65000 becomes 65.
            holder.setText(R.id.tv_duration, DateTimeUtil.formattedTime((item.duration / 1000)))
        }
        Glide.with(context).load(item.fileUri).into(holder.getView<ImageView>(R.id.iv_thumb))
        holder.setVisible(R.id.iv_select, item.isSelected)
    }
}
