/*
 * Reads the device's videos from MediaStore, newest first, turns each row into a TCVideoFileInfo
 * with its content URI and duration, and shows them four to a row. Selection lives in each item's
 * isSelected flag. "下一步" sends the selected item's URI and duration to VideoRecordActivity.toEdit,
 * which uploads it.
 */
package com.zalsaza.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.ToastUtil
import android.content.ContentUris
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo
import com.zalsaza.video.R
import com.zalsaza.video.ui.video.adapter.TCVideoEditerListAdapter
import kotlinx.android.synthetic.main.act_video_picker.*

/**
 * Lists the device's videos, newest first, in a grid; a tap selects one and "下一步" takes it on to
 * EditShortVideoAct.
 */
class TCVideoPickerActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.act_video_picker
    private val adapter = TCVideoEditerListAdapter()

    override fun initView() {
        setTitle("选择视频")
        setRightClick("下一步") {
            val item = adapter.data.firstOrNull { it.isSelected }
            if (item == null) ToastUtil.normal("请选择视频") else VideoRecordActivity.toEdit(this, item.fileUri, item.duration)
        }
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEachIndexed { i, it -> it.isSelected = i == position }
            adapter.notifyDataSetChanged()
        }
        adapter.setList(loadVideos())
    }

    private fun loadVideos(): List<TCVideoFileInfo> {
        val list = ArrayList<TCVideoFileInfo>()
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // The projection order fixes the column indices read below: 0 is _ID and 1 is DURATION. A
        // null cursor leaves the list empty.
        contentResolver.query(uri, arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION), null, null,
            "${MediaStore.Video.Media.DATE_ADDED} DESC")?.use { c ->
            while (c.moveToNext()) {
                val info = TCVideoFileInfo()
                info.fileType = 0
                info.duration = c.getLong(1)
                // The row id is appended to the collection URI, so id 42 gives
                // EXTERNAL_CONTENT_URI/42.
                info.fileUri = ContentUris.withAppendedId(uri, c.getLong(0))
                list.add(info)
            }
        }
        return list
    }
}
