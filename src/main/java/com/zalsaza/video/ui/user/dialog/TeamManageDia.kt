/*
 * Dialog showing a team member's profile from a UserBean passed through its arguments: avatar,
 * nickname, masked phone, optional star title and fan, follow and video counts. It should be
 * created with newInstance, because initView reads the bean back from the arguments and binds
 * nothing when it is absent. Its buttons copy the full phone number, open the member's home
 * screen, or place a call once the CALL_PHONE permission is granted.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.gone
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.act.MineOtherAct
import com.zalsaza.video.util.userCommonOptions

class TeamManageDia : BaseLDialog<TeamManageDia>() {

    companion object {
        private val USERBAEN = "userbaen"
        @JvmStatic
        fun newInstance(userBean: UserBean): TeamManageDia {
            val args = Bundle()
            IntentUtil.fillBundleArguments(args, arrayOf<Pair<String, Any?>>(USERBAEN to userBean))
            val fragment = TeamManageDia()
            fragment.arguments = args
            return fragment
        }
    }

    init {
        setWidthPt(861f)
    }

    override fun getLayoutId() = R.layout.dia_team_manage

    override fun initView(view: View) {
        // The cast is to a nullable type, so missing arguments give null and the layout keeps its
        // inflated defaults.
        val userBaen = getSerializableArgument(USERBAEN) as UserBean?
        if (userBaen != null) {
            requireView().findViewById<ImageView>(R.id.iv_avatar).load(this, userBaen.headimg, userCommonOptions)
            // The phone masking below keeps the first three and last four digits of an 11-digit
            // run, e.g. 13812345678 becomes 138****5678; a number with fewer than 11 consecutive
            // digits is shown unchanged.
            requireView().findViewById<TextView>(R.id.tv_nickname).text = userBaen.nick_name
            // Mask the middle four digits of the phone number
            requireView().findViewById<TextView>(R.id.tv_phone).text =
                userBaen.mobile_phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
            // An empty star_title hides that view via gone(true) and sets no text; otherwise the
            // same id is looked up as an RTextView to set the title.
            if (userBaen.star_title.isEmpty()) requireView().findViewById<TextView>(R.id.tv_star_title).gone(true)
            else requireView().findViewById<RTextView>(R.id.tv_star_title).text = userBaen.star_title
            requireView().findViewById<TextView>(R.id.tv_fans_num).text = userBaen.fans_num
            requireView().findViewById<TextView>(R.id.tv_follow_num).text = userBaen.follow_num
            requireView().findViewById<TextView>(R.id.tv_video_num).text = userBaen.video_num
            requireView().findViewById<View>(R.id.tv_copy).setSingClick {
                // Copies the raw mobile_phone, not the masked text on screen, then confirms with a
                // short centred toast.
                AppUtil.setCopy(userBaen.mobile_phone)
                "复制成功！".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
            }
            requireView().findViewById<View>(R.id.tv_their_home).setSingClick { MineOtherAct.start(act, userBaen.user_id) }
            requireView().findViewById<View>(R.id.tv_call_phone)
                .setSingClick {
                    // Only CALL_PHONE is requested, so hasPermission places the call without
                    // checking allGranted; a denial reaches the empty noPermission and nothing
                    // happens.
                    XXPermissions.with(act)
                        .permission(Manifest.permission.CALL_PHONE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String?>, allGranted: Boolean) {
                                AppUtil.callPhone(act, userBaen.mobile_phone)
                            }

                            override fun noPermission(denied: List<String?>, doNotAskAgain: Boolean) {
                            }
                        })
                }
        }

    }

}
