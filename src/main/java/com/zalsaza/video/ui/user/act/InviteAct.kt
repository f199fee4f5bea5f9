/*
 * Builds an invite page: it shows the user's avatar and nickname, fetches share-poster data,
 * renders its URL as a QR code, and offers WeChat sharing or saving the page as an image. loadData
 * fills title, content, url and bitmap asynchronously, while the share and save handlers read
 * those fields or the layout only when tapped. A tap before the response arrives therefore shares
 * empty strings or saves a page without the code.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.BitmapUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.load
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.ruffian.library.widget.RImageView
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.ShareBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.util.userCommonOptions
import java.io.Serializable

class InviteAct: BaseActivity() {
    companion object{
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    InviteAct::class.java,
                )
            )
        }
    }

    override fun getLayoutId() = R.layout.act_invite
    /**
     * These three strings are filled from the poster response and stay empty until it arrives.
     */
    private var title = ""
    private var content = ""
    private var url = ""
    private var img = ""
    /**
     * The QR code shown in iv_qrcode, null until the poster response arrives; the save handler
     * uses its own local bitmap instead.
     */
    private var bitmap  : Bitmap ?=null

    override fun initView() {
        setTitle("", 1)
        setClick()
        loadData()
    }

    private fun setClick() {
        // The logo is decoded once and used as the thumbnail for both share buttons.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_zalsaza_logo, null)
        findViewById<LinearLayout>(R.id.ll_moment).setSingClick {
            // The ll_moment and ll_wechat handlers differ only in this last Boolean flag.
            ShareBiz.shareWXWebFriend(url, title, content, bitmap, false)
        }
        findViewById<LinearLayout>(R.id.ll_wechat).setSingClick {
            ShareBiz.shareWXWebFriend(url, title, content, bitmap, true)
        }
        findViewById<LinearLayout>(R.id.ll_download).setSingClick {
            // Captures ll_share_content exactly as it looks at tap time, including avatar,
            // nickname and QR code.
            val bitmap = BitmapUtil.createBitmapFromView(findViewById<RelativeLayout>(R.id.ll_share_content))
            BitmapUtil.saveBitmapToDir(
                act, FileUtil.fileType, FileUtil.fileNameprefix,
                bitmap,
                true
            ) {
                ToastUtil.normal("下载成功")
            }
        }
    }

    private fun loadData() {
        findViewById<RImageView>(R.id.iv_avatar).load(this,UserBiz.headImg,userCommonOptions)
        findViewById<TextView>(R.id.tv_nickname).text = UserBiz.nickname
        // Fields change only when the response carries a non-null data payload; otherwise the page
        // keeps its defaults.
        newApi.getSharePoster("8")
            .bindMain(this)
            .normalSub {data->
                data.data?.let {
                    title = it.title
                    content = it.content
                    url = it.qrcode_url
                    img = it.cover_img
                    // Encodes qrcode_url at 230 dp converted to pixels, black on white, with the
                    // logo bitmap overlaid. The cast throws if that drawable is not a
                    // BitmapDrawable.
                    bitmap = QRCodeEncoder.syncEncodeQRCode(
                        it.qrcode_url,
                        AutoSizeUtil.dp2px(230f),
                        Color.BLACK,
                        Color.WHITE,
                        (a.tlib.utils.getDrawable(R.drawable.ic_zalsaza_logo) as BitmapDrawable).bitmap
                    )
                    findViewById<RImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)
                }

            }
    }

    /**
     * A Serializable holder with the same four fields that loadData reads from the poster
     * response.
     */
    class InviteBean : Serializable {
        var title: String =""
        var content: String = ""
        var cover_img: String = ""
        var qrcode_url: String = ""
    }
}
