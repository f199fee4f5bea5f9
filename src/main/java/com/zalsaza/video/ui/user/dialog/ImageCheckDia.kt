/*
 * Shows a picture captcha and re-sends a code to a mobile number once the user types the captcha
 * text. The mobile number, the client token and a base64 captcha image arrive as fragment
 * arguments through newInstance and are read in initView. Confirm passes the mobile number, the
 * current client and the typed text to fastSend. Tapping the image, or a failed send, runs
 * refreshImgCode, which loads a new image and replaces client. The send and the image must
 * therefore stay paired.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.FileUtil
import a.tlib.utils.getString
import a.tlib.utils.getStringArgument
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.showSuccessToast
import a.tlib.utils.withArguments
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.view.View

import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import kotlinx.android.synthetic.main.dia_image_check.*

class ImageCheckDia : BaseLDialog<ImageCheckDia>() {
    // Set by the caller before showing. It gets true after a successful send and false when the
    // request itself fails. If it is null, the outcome is not reported.
    var sendResult: ((sent: Boolean) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dia_image_check
    // These three fields stay empty until initView copies them from the arguments, so they must
    // not be used before the view exists.
    private var mobile: String = ""
    // Each successful refresh overwrites this field, so fastSend always sends the token that
    // belongs to the image now shown.
    private var client: String = ""
    private var captcha: String = ""

    override fun initView(view: View) {
        mobile = getStringArgument(MOBILE)
        client = getStringArgument(CLIENT)
        captcha = getStringArgument(CAPTCHA)
        // The captcha argument holds base64 image data, not text, and is decoded straight into the
        // ImageView.
        val bitmap = FileUtil.base64ToBitmap(captcha)
        iv_img_code.setImageBitmap(bitmap)
        setClick()
    }

    private fun setClick() {
        tv_close.setSingClick {
            dismiss()
        }

        iv_img_code.setSingClick {
            refreshImgCode()
        }

        tv_confirm.setSingClick {
            val imgCode = et_img_code.getString()
            // An empty entry stops here with an error toast, and no request is made.
            if (imgCode.isEmpty()) {
                showErrorToast("请输入验证码")
                return@setSingClick
            }

            //再次获取验证码
            newApi.fastSend(mobile, client, et_img_code.getString()).bindMain(this)
                .normalSub({
                    // Only code 1001 counts as success; other codes show the server message, keep
                    // the dialog open and do not call sendResult.
                    if (it.code == ResWrapper.SUCCESS) {
                        showSuccessToast("发送成功")
                        sendResult?.invoke(true)
                        dismiss()
                    } else {
                        showErrorToast(it.message)
                    }
                }, {
                    // A failed request leaves the old captcha unusable, so a fresh image is loaded
                    // for the retry.
                    refreshImgCode()
                    showErrorToast(it?.message)
                    sendResult?.invoke(false)
                })
        }
    }

    private fun refreshImgCode() {
        newApi.captcha().bindMain(this).normalSub({
            if (it.code == ResWrapper.SUCCESS) {
                val data = it.data
                // A success with null data changes nothing and shows no message.
                if (data != null) {
                    // Both keys must be present. If either is missing, the old client and image
                    // stay in place.
                    if (data["client"] == null || data["captcha"] == null) {
                        showErrorToast("验证码加载失败")
                        return@normalSub
                    }

                    client = data["client"]!!
                    val bitmap = FileUtil.base64ToBitmap(data["captcha"]!!)
                    iv_img_code.setImageBitmap(bitmap)
                }
            } else {
                showErrorToast(it.message)
            }
        })
    }

    // The setter of result is private, so other code can only read it. status is always the empty
    // string.
    class FastSendResultBean {
        val status: String = ""
        var result: Map<String, String>? = null
            private set
    }

    companion object {
        /**
         * newInstance writes these keys and initView reads them back, so the two must match.
         */
        private val MOBILE = "mobile"
        private val CLIENT = "client"
        private val CAPTCHA = "captcha"
        @JvmStatic
        fun newInstance(mobile: String, client: String, captcha: String): ImageCheckDia {
            return ImageCheckDia().withArguments(
                MOBILE to mobile,
                CLIENT to client,
                CAPTCHA to captcha
            )
        }
    }
}
