/*
 * Shows and edits the user's profile. On start it shows a loading state and fetches user info into
 * the rows, keeping the description locally and the Alipay binding fields in AliPayBiz. Nickname
 * and introduction rows open child screens whose results come back through onActivityResult under
 * request codes 0 and 1. The selectOk callbacks of the gender, birthday and address dialogs only
 * set row text here. An avatar pick arrives as code 188, is uploaded as multipart, and the
 * returned URL is committed as headimgurl before a "mine_refresh" event is posted.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.glide.GlideUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.RequestMultipartBody
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.app.Activity
import android.content.Intent
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.AliPayBiz
import com.zalsaza.video.biz.PictureSelectorBiz
import com.zalsaza.video.ui.user.dialog.AddressSelectDia
import com.zalsaza.video.ui.user.dialog.BirthAndConstellationSelectDia
import com.zalsaza.video.ui.user.dialog.GenderSelectDia
import kotlinx.android.synthetic.main.act_edit_mine.*
import java.io.File

class EditMineAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_edit_mine

    /**
     * Last nickname accepted from the nickname screen, compared against new results so unchanged
     * values are skipped.
     */
    private var nikeName = ""
    private var avatarUrl = ""
    private var description = ""

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, EditMineAct::class.java))
        }

        /**
         * Intent extra keys read in onActivityResult for the results of request codes 0 and 1.
         */
        val NAME = "name"
        val DESCRIPTION = "description"

    }

    override fun initView() {
        setTitle("编辑个人资料", 1)
        setClick()
        // The loading state is switched to content only inside the success callback of loadData.
        lv.showLoading()
        loadData()
    }

    private fun loadData() {
        newApi.getUserInfo()
            .bindMain(this)
            .normalSub({
                lv.showContent()
                // If data is null the rows keep their layout text, but the content is still shown.
                it.data?.run {
                    GlideUtil.load(this@EditMineAct, headimgurl, iv_avatar)
                    tv_nickname.text = nickname
                    tv_gender.text = when (sex) {
                        1 -> "男"
                        2 -> "女"
                        else -> "未知"
                    }
                    tv_birth_constellation.text = "$birthday $constellation"
                    tv_address.text = "$province_name $city_name $district_name"
                    // Qualified because inside run the bare name resolves to the response's own
                    // description property.
                    this@EditMineAct.description = description
                    AliPayBiz.bindId = alipay_bind_id
                    AliPayBiz.nickName = alipay_nick_name
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                0 -> {//更改昵称
                    // A nickname is applied only when the extra is non-empty and differs from
                    // nikeName.
                    if (!data!!.getStringExtra(NAME).isNullOrEmpty() && nikeName != data.getStringExtra(
                            NAME
                        )
                    ) {
                        nikeName = data.getStringExtra(NAME).toString()
                        tv_nickname.text = nikeName
                        val map = mutableMapOf<String, String>()
                        map.put("nick_name", nikeName)
                    }
                }

                1 -> {
                    // Stored description is later passed back to the introduction screen when it
                    // is reopened.
                    if (!data!!.getStringExtra(DESCRIPTION).isNullOrEmpty() && description != data.getStringExtra(
                            DESCRIPTION
                        )
                    ) {
                        description = data.getStringExtra(DESCRIPTION).toString()
                    }
                }

                188 -> {//更换头像
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (!selectList.isNullOrEmpty() && selectList.size > 0) {
                        // The cropped path is used unless the item is compressed, in which case
                        // compressPath replaces it.
                        var path = selectList[0].cutPath
                        if (selectList[0].isCompressed) path = selectList[0].compressPath
                        // Shows the local file right away; the upload callback later reloads the
                        // view from the remote URL.
                        GlideUtil.load(this, path, iv_avatar)
                        setImage(path)
                    }
                }
            }
    }

    private fun setClick() {
        ll_avatar.setSingClick {
            PictureSelectorBiz.setUserHead(this)
        }
        ll_nickname.setSingClick {
            NicknameAct.start(this, 0)
        }
        ll_gender.setSingClick {
            GenderSelectDia.newInstance()
                .show(supportFragmentManager)
                .selectOk {
                    tv_gender.text = it
                }
        }
        ll_constellation.setSingClick {
            BirthAndConstellationSelectDia.newInstance()
                .show(supportFragmentManager)
                .selectOk { birthday, constellation ->
                    tv_birth_constellation.text = "$birthday $constellation"
                }
        }
        ll_address.setSingClick {
            AddressSelectDia.newInstance()
                .show(supportFragmentManager)
                .selectOk {
                    tv_address.text = it
                }
        }
        ll_introduction.setSingClick {
            EditMineIntroductionAct.start(this, 1, description)
        }

    }

    fun setImage(file: String) {//上传 图片
        // The part's file name is the current time in milliseconds followed by the full local
        // path.
        val body =
            RequestMultipartBody.create().putImg("file", "${System.currentTimeMillis()}$file", File(file))
                .build()
        newApi.uploadSingleImage(body)
            .bindMain(this)
            .normalSub({
                // Only the first returned URL is used; an empty or null list leaves the avatar
                // unsaved.
                if (!it.data.isNullOrEmpty() && it.data?.size!! >= 1) {
                    avatarUrl = it.data!![0]
                    Glide.with(this).load(avatarUrl).into(iv_avatar)
                    commitUserInfo(avatarUrl)
                }
            })
    }

    /**
     * Sends only headimgurl, so this commit does not carry the other profile fields.
     */
    private fun commitUserInfo(avatarUrl: String) {
        val map = RequestMap.create().put("headimgurl", avatarUrl).build()
        newApi.commitEditInfo(map)
            .bindMain(this)
            .normalSub({
                // Posted only after the commit succeeds, with a null payload, so listeners on
                // "mine_refresh" just reload.
                LiveEventBus.get<Any>("mine_refresh").post(null)
            })
    }
}
