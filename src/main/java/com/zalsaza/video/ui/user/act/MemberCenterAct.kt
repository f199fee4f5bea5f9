/*
 * Shows a member centre that lists membership benefits in a vertical RecyclerView and opens a
 * payment dialog from its button. onViewInited sets the title and a translucent bar, then
 * loadListData appends three fixed entries built from local drawables and text. It then attaches
 * the layout manager and adapter to rv and passes the list to the adapter. The list is built
 * locally, with no network request.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseRVAct
import a.tlib.base.BaseTAdapter
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.ui.user.dialog.MemberPayDia
import java.io.Serializable

class MemberCenterAct :
    BaseRVAct<MemberCenterAct.MemberInterestBean, MemberCenterAct.MemberInterestAdapter>() {
    companion object{
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    MemberCenterAct::class.java,
                )
            )
        }
    }
    override fun getLayoutId() = R.layout.act_member_center
    /**
     * Created along with the activity; loadListData attaches it to rv.
     */
    override var adapter = MemberInterestAdapter()
    /**
     * Kept by the activity and only appended to, so each extra call to loadListData adds another
     * three entries before setList.
     */
    val list: MutableList<MemberInterestBean> = mutableListOf()

    override fun onViewInited() {
        setTitle("会员中心")
        titleBar!!.setBarColor(R.color.translucent)
        loadListData()
        setClick()
    }

    /**
     * Adds three entries, each with its own drawable and the same title and body text.
     */
    override fun loadListData() {
        list.add(
            MemberInterestBean(
                R.drawable.ic_member_interest1,"测试标题1"
                , "测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容"
            )
        )
        list.add(
            MemberInterestBean(
                R.drawable.ic_member_interest2,"测试标题1"
                , "测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容"
            )
        )
        list.add(
            MemberInterestBean(
                R.drawable.ic_member_interest3,"测试标题1"
                , "测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容测试内容"
            )
        )

        // The layout manager and adapter are attached here rather than in onViewInited, so every
        // call re-attaches them before the list is handed over.
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        adapter.setList(list)
    }
    private fun setClick() {
        findViewById<RTextView>(R.id.tv_member_btn).setSingClick {//立即开会员
            // The dialog is attached through this activity's supportFragmentManager.
            MemberPayDia.newInstance().show(supportFragmentManager)
        }
    }
    /**
     * img holds a drawable resource id and title and content are display text; IRVListBean lets
     * BaseRVAct use it as the list item type.
     */
    class MemberInterestBean(var img: Int, var title: String, var content: String) :
        IRVListBean, Serializable

    class MemberInterestAdapter :
        BaseTAdapter<MemberInterestBean>(R.layout.item_member_interest) {

        /**
         * Binds one row: the drawable id to iv_interest and the two strings to the title and
         * content views.
         */
        override fun convert(holder: MyViewHolder, item: MemberInterestBean) {
            holder.setImageResource(R.id.iv_interest, item.img)
            holder.setText(R.id.tv_interest_title, item.title)
            holder.setText(R.id.tv_interest_content, item.content)
        }

    }
}
