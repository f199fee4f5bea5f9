/*
 * A fixed-size red-envelope popup with a close icon and an open icon. Open sends a logged-in user
 * to the gold-reward web page and anyone else into the one-tap login flow with the red-bag flag
 * set to true. Both icons dismiss the dialog.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.app.Activity
import android.view.View

import com.zalsaza.video.R
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity

class NewUserRedBagDia : BaseLDialog<NewUserRedBagDia>() {
    override fun getLayoutId(): Int = R.layout.dia_new_user_red_bag

    override fun initView(view: View) {
        requireView().findViewById<View>(R.id.iv_red_bag_close).setSingClick { dismiss() }
        requireView().findViewById<View>(R.id.iv_open).setSingClick {
            if (UserBiz.isLogin){
                CommonWebActivity.startAct(act, H5Url.GOLD_REWARD, false)
            }else{
                OneLoginBiz.startWithRedBag(act, true)
            }
            // This runs after either branch, so the popup closes whichever screen is started.
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): NewUserRedBagDia {
            return NewUserRedBagDia()
        }
    }

    init {
        // Width and height are fixed at construction in pt units, before the view is built.
        setWidthPt(835f)
        setHeightPt(1083f)
        setBackgroundDrawableRes(0)
        setCancelableOutside()
    }
}
