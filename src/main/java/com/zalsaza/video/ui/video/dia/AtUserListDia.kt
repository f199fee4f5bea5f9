/*
 * Shows a bottom-sheet list of users to mention, with an avatar and nickname per row. The init
 * block sizes and places the dialog: full width, 55% of the height, bottom gravity and a slide
 * animation. onViewInited then sets up the RecyclerView and calls loadListData, which fills a
 * shared list with six fixed entries and hands it to the adapter.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.base.BaseRVDia
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalsaza.video.R
import com.zalsaza.video.util.userCommonOptions
import java.io.Serializable

class AtUserListDia : BaseRVDia<AtUserListDia.AtUserBean, AtUserListDia.AtUserAdapter>() {
    companion object {
        @JvmStatic
        fun newInstance(): AtUserListDia {
            return AtUserListDia()
        }
    }

    init {
        setAnimStyle(R.style.DiaAnimBottom)
        setWidthScale(1f)
        setHeightScale(0.55f)
        setGravity(Gravity.BOTTOM)
    }

    override fun onViewInited() {
        // Passing the flag as both value and mask sets only this flag, so the window does not need
        // to interact with the input method and the keyboard can stay over it.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        rv.layoutManager = LinearLayoutManager(act, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        // The adapter must be attached before loading, because setList writes straight into it.
        loadListData()
    }

    override var adapter: AtUserAdapter = AtUserAdapter()
    private var list: MutableList<AtUserBean> = ArrayList()
    /**
     * The list is never cleared, so each extra call appends another six rows.
     */
    override fun loadListData() {
        list.add(AtUserBean("", "名字1"))
        list.add(AtUserBean("", "名字2"))
        list.add(AtUserBean("", "名字3"))
        list.add(AtUserBean("", "名字4"))
        list.add(AtUserBean("", "名字5"))
        list.add(AtUserBean("", "名字6"))
        adapter.setList(list)
    }

    inner class AtUserAdapter : BaseQuickAdapter<AtUserBean, MyViewHolder>(R.layout.item_at_user) {
        override fun convert(holder: MyViewHolder, item: AtUserBean) {
            holder.setImageUrl(R.id.iv_head_pic, item.avatar, userCommonOptions)
            holder.setText(R.id.tv_nickname, item.nickname)
        }
    }

    inner class AtUserBean(var avatar: String, var nickname: String) : IRVListBean, Serializable {

    }

}
