/*
 * Bottom-sheet dialog where the user picks male or female and the choice is saved to the server.
 * Tapping a label ticks its radio button. The finish button checks which button is ticked, passes
 * that label's text to the callback set through selectOk, and sends sex code 1 or 2 through
 * commitUserInfo. A successful request posts a mine_refresh event and closes the dialog, while the
 * close button only dismisses it.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.view.View
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RRadioButton
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi

class GenderSelectDia : BaseLDialog<GenderSelectDia>() {
    private val layoutId: Int
    override fun getLayoutId() = layoutId
    /**
     * Set by selectOk. If it stays null, the safe calls skip it and the server update still runs.
     */
    private var gender: ((String) -> Unit)? = null
    protected override fun initView(view: View) {
        setClick()
    }

    private fun setClick() {
        setSingClick((requireView().findViewById(R.id.tv_finish) as View)) {
            // With neither option ticked, only the toast appears, because both branches below are
            // skipped and nothing is sent.
            if (!(requireView().findViewById(R.id.rb_male) as RRadioButton).isChecked && !(requireView().findViewById(
                    R.id.rb_female
                ) as RRadioButton).isChecked
            ) {
                ToastUtil.error("请选择性别")
            }
            // The callback gets the visible label text, but the request gets a number: 1 for male
            // here and 2 for female below.
            if ((requireView().findViewById(R.id.rb_male) as RRadioButton).isChecked) {
                gender?.invoke(
                    (requireView().findViewById(R.id.tv_male) as TextView).getText()
                        .toString()
                )
                LiveEventBus.get<Any>("mine_refresh").post(null)
                commitUserInfo(1)
            }
            if ((requireView().findViewById(R.id.rb_female) as RRadioButton).isChecked) {
                gender?.invoke(
                    (requireView().findViewById(R.id.tv_female) as TextView).getText()
                        .toString()
                )
                commitUserInfo(2)
            }
        }
        setSingClick((requireView().findViewById(R.id.tv_close) as View)) { dismiss() }
        // Tapping a label only ticks its radio button, and nothing is saved until finish is
        // pressed.
        setSingClick((requireView().findViewById(R.id.tv_male) as View)) {
            (requireView().findViewById(R.id.rb_male) as RRadioButton).isChecked = true
        }
        setSingClick((requireView().findViewById(R.id.tv_female) as View)) {
            (requireView().findViewById(R.id.rb_female) as RRadioButton).isChecked = true
        }
    }

    //提交用户信息
    private fun commitUserInfo(gender: Any) {
        val map = RequestMap.create()
            .put("sex", gender)
            .build()
        val resultObservable = newApi.commitEditInfo(map)
        // bindMain ties the request to this dialog. On success, listeners of mine_refresh are told
        // to reload and the dialog closes itself.
        bindMain(resultObservable, this).normalSub({
            LiveEventBus.get<Any>("mine_refresh").post(null)
            dismiss()
        })
    }

    protected override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false)
            .autoNavigationBarDarkModeEnable(true)
            .init()
    }

    companion object {
        fun newInstance(): GenderSelectDia {
            return GenderSelectDia()
        }
    }

    init {
        setBottomStyle()
        layoutId = R.layout.dia_gender_select
    }

    fun selectOk(gender: (String) -> Unit) {
        this.gender = gender
    }
}
