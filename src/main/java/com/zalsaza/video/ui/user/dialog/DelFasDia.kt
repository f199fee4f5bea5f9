/*
 * A fixed-width confirm dialog that shows a user's avatar and, on confirm, calls delFollowUser
 * with the given id, then shows a toast and closes. newInstance packs the avatar and id into the
 * arguments, and initView reads them back before it wires the buttons.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.util.userCommonOptions

class DelFasDia : BaseLDialog<DelFasDia>() {

    companion object {
        private const val AVATAR = "avatar"
        private const val ID = "id"
        @JvmStatic
        fun newInstance(avatar: String, id: String): DelFasDia {
            val bundle = Bundle()
            // Both values travel in the bundle under these keys, so the dialog only has them when
            // it is built through newInstance.
            IntentUtil.fillBundleArguments(bundle, arrayOf(AVATAR to avatar, ID to id))
            return DelFasDia().apply {
                arguments = bundle
            }
        }
    }

    private var avatar: String = ""
    private var id: String = ""

    init {
        // The width is set in init, so it is in place before the dialog is first shown.
        setWidthPt(778f)
    }

    override fun getLayoutId() = R.layout.dia_del_fans

    override fun initView(view: View) {
        avatar = getStringArgument(AVATAR)
        id = getStringArgument(ID)
        getView()?.findViewById<ImageView>(R.id.iv_avatar).load(this, avatar, userCommonOptions)

        getView()?.findViewById<View>(R.id.tv_close)!!.setSingClick {
            dismiss()
        }

        getView()?.findViewById<View>(R.id.tv_confirm)!!.setSingClick {
            // The request is bound to this dialog, and dismiss runs only in the success block, so
            // the dialog stays open unless the call succeeds.
            liveApi.delFollowUser(id).bindMain(this).normalSub {
                showNormalToast("拉黑成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                dismiss()
            }
        }
    }
}
