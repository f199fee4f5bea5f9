/*
 * Renders a share poster from a ShortVideoShareBean passed through the fragment arguments. It
 * fills in the author and sharer names, the content, and the cover and avatar images, and shows a
 * 230 dp QR code of qrcode_url built with the app logo bitmap. Three buttons each take a fresh
 * bitmap snapshot of the ll_content view at click time: two send it through
 * ShareBiz.shareWXImgFriend with true or false, and one saves it to a directory and toasts on
 * success. If the argument is missing, nothing is filled in and no click listener is attached.
 */
package com.quasatro.youbo.ui.share

import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.BitmapUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getDrawable
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.glide.GlideUtil
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.biz.ShareBiz
import com.zalsaza.video.model.ShortVideoShareBean
import com.zalsaza.video.util.userCommonOptions

 class ShareVideoPosterDia : BaseLDialog<ShareVideoPosterDia>() {

    private var shareVideoBean: ShortVideoShareBean? = null
    init {
        setWidthScale(.9f)
        setBackgroundDrawableRes(0)
    }

    private var layoutId: Int = R.layout.dia_share_video2

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun initView(view: View) {
        // Because of also, all setup runs only when the argument is present, and the bean is then
        // kept in shareVideoBean.
        shareVideoBean = getSerializableArgument<ShortVideoShareBean>(SHARE_BEAN)?.also {
            requireView().findViewById<RTextView>(R.id.tv_name).text = it.author_nick_name
            requireView().findViewById<TextView>(R.id.tv_title).text = it.content
            requireView().findViewById<TextView>(R.id.tv_name2).text = "分享者@${it.nick_name}"
            // Glide loads these asynchronously, so a snapshot taken before loading ends lacks the
            // images.
            GlideUtil.load(this,it.cover_img, requireView().findViewById(R.id.iv_bg))
            GlideUtil.load(this,it.author_head_img, requireView().findViewById(R.id.iv_head), userCommonOptions)
            // The cast requires ic_zalsaza_logo to be a BitmapDrawable; a vector or other drawable
            // type throws ClassCastException here.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(it.qrcode_url, AutoSizeUtil.dp2px(230f), Color.BLACK, Color.WHITE, (getDrawable(R.drawable.ic_zalsaza_logo) as BitmapDrawable).bitmap)
            requireView().findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)

            val viewFriend = requireView().findViewById<View>(R.id.ll_friend)
            viewFriend.setSingClick {
                // The view is captured on each click rather than once, so the snapshot shows
                // whatever has been loaded into the poster by then.
                val shareBitmap = BitmapUtil.createBitmapFromView(requireView().findViewById(R.id.ll_content))
                ShareBiz.shareWXImgFriend(shareBitmap,true)
            }

            val viewFriends = requireView().findViewById<View>(R.id.ll_friends)
            viewFriends.setSingClick {
                val shareBitmap = BitmapUtil.createBitmapFromView(requireView().findViewById(R.id.ll_content))
                // Builds the same snapshot as the button above and differs only in passing false
                // to shareWXImgFriend.
                ShareBiz.shareWXImgFriend(shareBitmap,false)
            }

            val viewDownload = requireView().findViewById<View>(R.id.ll_download)
            viewDownload.setSingClick {
                // The trailing lambda is the completion callback given to saveBitmapToDir, and the
                // success toast appears only from it.
                BitmapUtil.saveBitmapToDir(act,FileUtil.fileType,FileUtil.fileNameprefix,BitmapUtil.createBitmapFromView(requireView().findViewById(R.id.ll_content)),true){
                    ToastUtil.normal("下载成功")
                }
            }
        }


    }

    companion object {
        private const val SHARE_BEAN = "share_bean"

        @JvmStatic
        fun newInstance(shareVideoBean: ShortVideoShareBean): ShareVideoPosterDia {
            return ShareVideoPosterDia().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf(SHARE_BEAN to shareVideoBean))
                }
            }
        }
    }
}
