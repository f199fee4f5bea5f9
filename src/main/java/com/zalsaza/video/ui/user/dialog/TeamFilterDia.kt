/*
 * Bottom popup with a four-column grid of filter options split into two groups by id, below 10 and
 * 10 or above, where each group acts as a single choice. Every showPopupWindow call copies
 * dataList into tmpList as new beans, builds a fresh adapter on that copy and rebinds the reset,
 * confirm and item listeners. Edits therefore never touch the caller's beans, and closing without
 * confirming discards them. Confirm hands the adapter's list to okLis and closes the popup.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.base.MyViewHolder
import a.tlib.utils.setSingClick
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.zalsaza.video.R
import com.zalsaza.video.model.TeamFilterBean
import razerdp.basepopup.BasePopupWindow

class TeamFilterDia(var act: Activity,
                    val dataList: MutableList<TeamFilterBean>) : BasePopupWindow(act) {


    /**
     * Working copy rebuilt on each show; the span lookup and item clicks index into it by adapter
     * position.
     */
    val tmpList: MutableList<TeamFilterBean> = mutableListOf()

    var okLis: ((data: MutableList<TeamFilterBean>) -> Unit)? = null

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dia_team_filter)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // A MATCH_PARENT height fills the screen, so a tap outside the list reaches the content view and
        // dismisses the popup.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        setPopupGravity(Gravity.BOTTOM)
        setBackground(null)
        this.contentView.setOnClickListener { dismiss() }
    }


    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)
        // Cleared before copying so that repeated shows do not append duplicates.
        tmpList.clear()
        dataList.forEach {
            tmpList.add(TeamFilterBean(it.id, it.text, it.check, it.itemType))
        }

        val adapter = TeamFilterAdapter()
        val manager = GridLayoutManager(act, 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Option cells (itemType 0) take one of the four spans; any other type fills the
                // whole row.
                return if (tmpList[position].itemType == 0) 1 else 4
            }
        }
        val rv_level = findViewById<RecyclerView>(R.id.rv_level)
        val tv_normal = findViewById<TextView>(R.id.tv_normal)
        val tv_ok = findViewById<TextView>(R.id.tv_ok)
        tv_normal.setSingClick {
            adapter.data.forEach {
                // Reset checks ids 0 and 10 and unchecks all other entries.
                if (it.id == 0 || it.id == 10) {
                    it.check = true
                } else {
                    it.check = false

                }
            }
            adapter.notifyDataSetChanged()
        }

        tv_ok.setSingClick {
            okLis?.invoke(adapter.data)
            dismiss()
        }

        rv_level.layoutManager = manager
        rv_level.adapter = adapter


        adapter.setOnItemClickListener { _, _, position ->
            if (tmpList[position].id < 0) {
                return@setOnItemClickListener
            }
            //设置等级选中
            if (tmpList[position].id < 10) {
                tmpList.forEach {
                    if (it.id < 10) {
                        it.check = false
                    }
                }
            }
            //设置层级选中
            if (tmpList[position].id >= 10) {
                tmpList.forEach {
                    if (it.id >= 10) {
                        it.check = false
                    }
                }
            }
            // Example: tapping id 12 unchecks every id from 10 up, then checks 12; checks on ids
            // below 10 stay as they were.
            tmpList[position].check = true
            adapter.notifyDataSetChanged()
        }
        adapter.setList(tmpList)
    }


    /**
     * Type 0 shows the text and its check state, while type 1 shows only the text, so the check
     * flag of those entries is never displayed.
     */
    inner class TeamFilterAdapter : BaseMultiItemQuickAdapter<TeamFilterBean, MyViewHolder>() {

        init {
            addItemType(0, R.layout.item_team_filter)
            addItemType(1, R.layout.item_team_filter_head)
        }

        override fun convert(holder: MyViewHolder, item: TeamFilterBean) {
            when (holder.itemViewType) {
                0 -> {
                    holder.setText(R.id.tv_team, item.text)
                    holder.setTVSelect(R.id.tv_team, item.check)
                }
                1 -> {
                    holder.setText(R.id.tv_team, item.text)
                }
            }
        }
    }
}
