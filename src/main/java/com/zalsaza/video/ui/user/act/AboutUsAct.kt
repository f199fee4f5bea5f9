/*
 * Builds the about screen: the app version, two links that open the user agreement and privacy
 * pages in CommonWebActivity, and an image strip that keeps scrolling. SplashAdapter reports
 * Int.MAX_VALUE rows and binds nothing per position, so every row is just the inflated item_splash
 * layout. initView wires the adapter to a ScollLinearLayoutManager and then starts a smooth scroll
 * toward the middle of that range.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tencent.qcloud.tim.uikit.utils.ScreenUtil
import com.zalsaza.video.R
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.widget.ScollLinearLayoutManager

import kotlinx.android.synthetic.main.act_about_us.*

class AboutUsAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_about_us

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, AboutUsAct::class.java))
        }
    }

    override fun initView() {
        setTitle("关于我们", 0)
        setClick()
        // For a version name of 1.2.0 this shows "V1.2.0版本".
        tv_app_version.text = "V${AppUtil.getVersionName()}版本"
        rv.adapter = SplashAdapter(this)
        rv.layoutManager = ScollLinearLayoutManager(this)
        // start from the middle of the endless list so it can scroll either way
        rv.smoothScrollToPosition(Int.MAX_VALUE / 2)
    }

    private fun setClick() {
        // Each link passes its H5Url constant to CommonWebActivity, using the act context from
        // BaseActivity.
        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_AGREEMENT)
        }
        tv_user_privacy.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_PRIVACY)
        }
    }


    class SplashAdapter(context: Context) :
            RecyclerView.Adapter<SplashAdapter.ViewHolder>() {
        private val imgWidth: Int = ScreenUtil.getScreenWidth(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_splash, parent, false)
            return ViewHolder(view)
        }

        /**
         * With Int.MAX_VALUE rows, a scroll from the middle position in either direction does not
         * reach an end in practice.
         */
        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }

        /**
         * There is no per-position binding, so every row shows what the item_splash layout itself
         * defines.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var item_bg: ImageView = itemView.findViewById(R.id.item_bg)

        }
    }

}
