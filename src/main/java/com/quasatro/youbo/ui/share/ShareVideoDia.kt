/*
 * Requests share data for LiveBiz.videoId each time the view is initialized and keeps the result
 * in shareVideoBean, which both buttons read. Until the response delivers data, a tap only shows a
 * "please try again later" toast. Once the data is there, a tap acts only when the room id given
 * to newInstance equals LiveBiz.videoId, and otherwise does nothing.
 */
package com.quasatro.youbo.ui.share

import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.ShareBiz
import com.zalsaza.video.model.ShortVideoShareBean

 /**
  * Bottom sheet offering two ways to share a video: a WeChat mini program, or a poster built by
  * ShareVideoPosterDia.
  */
 class ShareVideoDia : BaseLDialog<ShareVideoDia>() {

    /**
     * Stays null until a sharePoster response carries non-null data.
     */
    private var shareVideoBean: ShortVideoShareBean? = null
    init {
        setBottomStyle()
    }

    private var layoutId: Int = R.layout.dia_share_short_video

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }



    override fun initView(view: View) {
        // Compared on every click with LiveBiz.videoId, as it stands at click time.
        val roomId = requireArguments().getString(ROOM_ID) ?: ""
        // The response is not awaited, so clicks can arrive before shareVideoBean is set.
        bindMain(newApi.sharePoster(9,"", LiveBiz.videoId), this).normalSub {
            it.data?.let {
                shareVideoBean = it
            }
        }
        val viewShareApplets = requireView().findViewById<View>(R.id.iv_share_applets)
        viewShareApplets.setSingClick {
            // The elvis toast fires only when shareVideoBean is null; once it is set, run yields
            // Unit whatever the id check decides, so a mismatched id gives no feedback.
            shareVideoBean?.run {
                if (roomId == LiveBiz.videoId){
                    shareVideoBean?.let {
                        ShareBiz.shareWXMiniProgram(
                            act,
                            it.qrcode_url,
                            it.mini_app_id,
                            it.mini_app_path,
                            it.title,
                            it.cover_img
                        )
                    }
                }
            } ?: ToastUtil.normal("正在生成分享数据，请稍后再试！")

        }

        val viewShareQrCode = requireView().findViewById<View>(R.id.iv_share_qrcode)
        viewShareQrCode.setSingClick {

            shareVideoBean?.run {
                if (roomId == LiveBiz.videoId){
                    shareVideoBean?.let {
                        // Passes the same bean to the poster dialog, then closes this sheet.
                        ShareVideoPosterDia.newInstance(it).show(fragmentManager)
                        dismiss()
                    }
                }
            } ?: ToastUtil.normal("正在生成分享数据，请稍后再试！")
        }


    }


    companion object {
        val TITLE: String = "title"
        val ROOM_ID: String = "room_id"

        @JvmStatic
        fun newInstance(id: String): ShareVideoDia {
            return ShareVideoDia().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf(ROOM_ID to id))
                }
            }
        }
    }
}
