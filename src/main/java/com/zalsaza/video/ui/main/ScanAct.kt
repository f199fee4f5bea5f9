/*
 * Scans QR codes either live through the ZXingView camera or from one gallery image picked with
 * PictureSelector. Both paths report to this activity as the view's delegate, and a successful
 * scan reads the id parameter and closes the screen. The camera starts in onStart and stops in
 * onStop, and two flashlight icons swap visibility so only the matching action is shown.
 */
package com.zalsaza.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.getUrlValueByName
import a.tlib.utils.hide
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.glide.GlideEngine

import android.app.Activity
import android.content.Intent

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.zalsaza.video.R

import kotlinx.android.synthetic.main.act_scan.*

import kotlin.jvm.JvmStatic

class ScanAct : BaseActivity(), QRCodeView.Delegate {
    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    private val picCode = 10
    override fun getLayoutId(): Int {
        return layoutId
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, ScanAct::class.java))
        }
    }

    override fun initView() {
        setTitle("扫一扫")
        titleBar!!.setTransparentStyle()
        zxingview.setDelegate(this);
        iv_img.setSingClick {
            // Single-image picker that also offers the camera, compresses at quality 80 and
            // returns as soon as one image is chosen.
            PictureSelector
                .create(act)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(true)
                .isCompress(true)
                .compressQuality(80)
                .selectionMode(PictureConfig.SINGLE)
                .isCompress(true)
                .isPreviewImage(true)
                .isSingleDirectReturn(true)
                .forResult(picCode)
        }
        // Turning the light on hides this icon and shows iv_light2, whose click turns it off and
        // swaps back.
        iv_light1.setSingClick {
            zxingview.openFlashlight();
            iv_light1.hide()
            iv_light2.show()

        }
        iv_light2.setSingClick {
            zxingview.closeFlashlight()
            iv_light2.hide()
            iv_light1.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null data intent are checked before the picked image is
        // read.
        if (requestCode == picCode && data != null) {
            //选择回调
            var cPath: String?
            val list: MutableList<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            // The path is taken from the compressed file when one exists, otherwise from the cut
            // path, or the picked file's own when no crop was done.
            if (list!!.size > 0) {
                // Only the first picked item is decoded, which matches the single selection mode.
                val media = list.get(0);
                cPath = media.cutPath;
                cPath = if (media.isCompressed) {
                    media.compressPath
                } else {
                    media.cutPath ?: media.realPath
                }
                // The decoded result arrives through the same delegate callbacks as a camera scan.
                zxingview.decodeQRCode(cPath)
            }
        }
    }

    private val layoutId = R.layout.act_scan

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeSuccess(result: String) {
        // Reads the "id" parameter from the scanned text, then closes the screen.
        result.getUrlValueByName("id")
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so scanning resumes each time the screen comes back into view.
        zxingview.startCamera()
        zxingview.startSpotAndShowRect();
    }

    override fun onStop() {
        // Stops the camera before super.onStop so it is released whenever the screen is hidden.
        zxingview.stopCamera();
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy();
        super.onDestroy()
    }
}
