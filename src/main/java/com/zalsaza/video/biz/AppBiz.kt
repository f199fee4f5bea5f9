package com.zalsaza.video.biz

import a.tlib.LibApp
import a.tlib.utils.SPUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.zalsaza.video.api.newApi
import com.zalsaza.video.ui.main.UpdateDia

/**
 * App-wide state kept across launches, the version check and the start of the SDKs once the
 * user has agreed to the agreement.
 */
object AppBiz {
    var isFirstAgreement by SPUtil("", true)
    var isFirstOpenRed by SPUtil("", true)
    var searchHistoryList by SPUtil("", "")
    /**
     * Unlike the fields above, this is not saved and is lost when the process ends.
     */
    var searchContent = ""

    /**
     * The server answers a newer version or none; [manual] says so when there is none.
     */
    fun checkVersion(act: FragmentActivity, manual: Boolean) {
        newApi.checkVersion().bindMain(act).normalSub {
            val bean = it.data
            // Null data means there is no newer version. An automatic check stays silent.
            if (bean == null) {
                if (manual) ToastUtil.normal("已是最新版本")
                return@normalSub
            }
            UpdateDia.newInstance(bean).apply {
                // Update opens download_url with whichever app handles ACTION_VIEW for it.
                update = { act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.download_url))) }
            }.show(act.supportFragmentManager)
        }
    }

    fun initAllSdk() {
        IMBiz.initTxImUI(LibApp.app)
        IMBiz.setOfflinePushSettings()
    }
}
