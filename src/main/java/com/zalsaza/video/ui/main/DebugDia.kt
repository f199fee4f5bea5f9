/*
 * A debug dialog that shows which host environment is active and lets a tester switch it or jump
 * to individual screens. Three buttons each store a new environment index in HostConfig, start the
 * OneLoginBiz flow and close the dialog. Below them, a three-column grid lists the DevData entries
 * that the init block builds. Tapping an entry runs an action chosen by that entry's id, such as
 * opening an activity, showing a gift-pay dialog or showing a toast.
 */
package com.zalsaza.video.ui.main

import a.tlib.utils.setSingClick
import a.tlib.utils.showInfoToast
import a.tlib.utils.showWarningToast
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import a.tlib.widget.layoutManager.TStaggeredLayoutManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsaza.video.R
import com.zalsaza.video.api.HostConfig
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.test.TestAct
import com.zalsaza.video.ui.user.act.MyIncomeAct
import com.zalsaza.video.ui.user.act.PasswordLoginAct
import com.zalsaza.video.ui.user.act.YouboGardenAct
import com.zalsaza.video.ui.user.dialog.GiftPayDia
import com.zalsaza.video.ui.video.act.RewardAdAct

class DebugDia : BaseLDialog<DebugDia>() {
    override fun getLayoutId() = R.layout.dia_debug

    /**
     * Pairs the number that selects a click action with the text drawn in the grid cell.
     */
    inner class DevData(val id: Int, val label: String)

    val devList = mutableListOf<DevData>()
    /**
     * The adapter wraps devList itself, so the entries added in init are exactly what it shows;
     * initView only attaches it to the RecyclerView.
     */
    val adapter = DevAdapter(devList)

    /**
     * Builds nine entries with ids 0 to 8; the id drives the click dispatch in setClick, and label
     * is only the text shown.
     */
    init {
        (0..5).forEach {
            devList.add(DevData(it, "罗$it"))
        }
        (6..8).forEach {
            devList.add(DevData(it, "田$it"))
        }
    }

    override fun initView(view: View) {
        var envName = ""
        // Any value other than 0, 1 or 2 leaves envName empty, so the title shows the prefix alone.
        when (HostConfig.environmentSP) {
            0 -> {
                envName = "正式"
            }
            1 -> {
                envName = "测试"
            }
            2 -> {
                envName = "预发"
            }
        }
        requireView().findViewById<TextView>(R.id.tv_title)
            .setText("当前环境:" + envName)
        // Each of the three buttons writes an environment index and then restarts login through
        // OneLoginBiz before dismissing: tv_left sets 1, tv_center sets 0 and tv_right sets 2, the
        // same indices the title switch above reads back.
        requireView().findViewById<View>(R.id.tv_left)
            .setSingClick {
                HostConfig.setEnvironment(1)
                OneLoginBiz.start(act)
                dismiss()
            }
        requireView().findViewById<View>(R.id.tv_center)
            .setSingClick {
                HostConfig.setEnvironment(0)
                OneLoginBiz.start(act)
                dismiss()
            }
        requireView().findViewById<View>(R.id.tv_right)
            .setSingClick {
                HostConfig.setEnvironment(2)
                OneLoginBiz.start(act)
                dismiss()
            }

        // Three vertical columns, so the nine entries fill three rows.
        requireView().findViewById<TRecyclerView>(R.id.rv)
            .layoutManager = TStaggeredLayoutManager(3, RecyclerView.VERTICAL)

        requireView().findViewById<TRecyclerView>(R.id.rv)
            .adapter = adapter

        // Registers the item click handler on the adapter that is now bound to the list.
        setClick()
    }

    private fun setClick() {
        adapter.setOnItemClickListener { _, _, position ->
            when (adapter.data[position].id) {
                0 -> {
                    TestAct.start(act)
                }
                1 -> {
                    RewardAdAct.start(act)
                }
                2 -> {
                    val giftPayDia = GiftPayDia.newInstance("")
                    // The cast requires the dialog's context to be a FragmentActivity; GiftPayDia
                    // is shown on that activity with an empty argument.
                    giftPayDia.show(this@DebugDia.context as FragmentActivity)
                }
                3 -> {
                    showWarningToast("aaaaa")
                }
                4 -> {
                    showInfoToast("aaaaa")
                }
                6 -> {
                    YouboGardenAct.start(act)
                }
                7 -> {
                    CommonWebActivity.startAct(act, H5Url.EXCHANGE, true)
                }
                8 -> {
                    PasswordLoginAct.start(act)
                }
                9 -> {
                    MyIncomeAct.start(act)
                }
                10 -> {
                    CommonWebActivity.startAct(act, H5Url.GOLD_REWARD, true)
                }
            }
        }
    }

    inner class DevAdapter(devList: MutableList<DevData>) :
        BaseQuickAdapter<DevData, BaseViewHolder>(
            R.layout.item_dev, devList
        ) {

        override fun convert(holder: BaseViewHolder, item: DevData) {
            // Binds only the label; the id is never displayed.
            holder.setText(R.id.tv, item.label)
        }

    }
}
