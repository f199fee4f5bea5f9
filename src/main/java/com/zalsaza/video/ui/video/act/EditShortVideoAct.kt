/*
 * Collects a title, tags, linked products, location and a privacy flag for a short video, then
 * posts them to publish it. There are two launch modes. With a publish result and a non-zero
 * duration, the screen shows that video's cover and can publish. With neither, it shows a
 * placeholder that opens PostVideoDia. Click handlers and the location lookup write the shared
 * fields lng, lat, province, city and isSecret, which uploadShortVideoInfo reads when it builds
 * the request. A new cover comes back through onActivityResult and is uploaded, and its URL then
 * replaces videoBean's coverURL before publishing.
 */
package com.zalsaza.video.ui.video.act

import a.tlib.LibApp
import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.LocationUtils
import a.tlib.utils.RxTextTool
import a.tlib.utils.ToastUtil
import a.tlib.utils.getcolor
import a.tlib.utils.gone
import a.tlib.utils.isNotNullEmpty
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.glide.GlideUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.RequestMultipartBody
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.commonDialog.MsgDialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.TextView

import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.api.newApi
import com.zalsaza.video.model.ChooseGoodsBean
import com.zalsaza.video.model.LabelsBean
import com.zalsaza.video.ui.video.dia.PostVideoDia

import kotlinx.android.synthetic.main.act_edit_short_video.*

import java.io.File
import java.io.IOException
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * 短视频各种信息编辑，上传部分
 */
class EditShortVideoAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_edit_short_video
    /**
     * Each product's pId is joined into goods_ids when publishing.
     */
    var goodsList = ArrayList<ChooseGoodsBean.Product>()
    /**
     * Null in the placeholder mode. Otherwise it supplies cover_url, play_url and
     * tencent_video_id, and its coverURL is overwritten after a successful cover upload.
     */
    var videoBean: TXUGCPublishTypeDef.TXPublishResult? = null
    /**
     * Sent as length. Publishing is refused while this is 0 or videoBean is null.
     */
    var videoTime = 0
    override fun initView() {
        setTitle("短视频",1)
        //判断是否是发布状态
        if (null == intent.getSerializableExtra(VIDEOBEAN) && intent.getIntExtra(VIDEOTIME,0) == 0) {
            iv_short_video_cover.setImageResource(R.drawable.ic_load_video)
            tv_edit_short_video_cover.gone(true)
            iv_short_video_cover.setSingClick {
                PostVideoDia.newInstance().show(supportFragmentManager)
            }
        }else{//编辑状态
            videoBean = intent.getSerializableExtra(VIDEOBEAN) as TXUGCPublishTypeDef.TXPublishResult
            videoTime = intent.getIntExtra(VIDEOTIME,0)
            GlideUtil.load(this, videoBean?.coverURL,iv_short_video_cover)
        }
        et_content?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Going over the limit does not cut the text here. At 51 characters the counter
                // shows a red "51" followed by "/50", and the toast repeats on every further edit
                // while the text stays over 50.
                val length = s!!.length
                if (length > 50){
                    tv_text_size?.text = RxTextTool.getBuilder(length.toString())
                        .setTextColor(getcolor(R.color.red))
                        .append("/50").create()
                    ToastUtil.normal("最多输入50个文字")
                }else{
                    tv_text_size?.text = RxTextTool.getBuilder(length.toString())
                        .setTextColor(getcolor(R.color.color_111111))
                        .append("/50").create()
                }
                // Enabled for any non-empty text, including text over the 50 limit.
                tv_publish.isEnabled = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // This label reflects whether location was enabled when the screen was created.
        if (LocationUtils.locationEnabled(this)){
            tv_location?.text = "添加地址"
        }else{
            tv_location?.text = "去授权"
        }
        loadLabelsList()//加载视频标签列表
        clickEvent()
    }

    /**
     * Back asks for confirmation. Only the left button finishes the screen, the right one just
     * closes the dialog, and tapping outside also dismisses it.
     */
    override fun leftClick() {
        MsgDialog.init(supportFragmentManager)
            .setTitle("\n是否取消发布？\n")
            .setLeft("确认退出",{
                finish()
            })
            .setRight("继续编辑",{

            })
            .setCancelableOutside(true)
            .show()
    }

    /**
     * 加载视频标签列表
     */
    private fun loadLabelsList() {
        // The labels widget shows each tag's tag_name. When the response has no data, no labels
        // are set and labelIds later yields an empty string.
        liveApi.getShortVideoLabels().bindMain(this).normalSub({ response ->
            if(response.data != null){
                lv_labels?.setLabels(response.data!!.tag_list){ label_v: TextView?, label_i: Int, label_d: LabelsBean -> label_d.tag_name }
            }
        })
    }

    /**
     * 各种点击事件
     */
    private fun clickEvent() {
        tv_edit_short_video_cover?.setSingClick {
            PostVideoDia.newInstance().show(supportFragmentManager)
        }
        // With location enabled, the position is read at once. Otherwise the runtime permission
        // flow runs first.
        rv_location?.setSingClick {
            if (LocationUtils.locationEnabled(this)){
                setLocationInfo()
            }else{
                openLocationPermission()
            }
        }
        tv_publish?.setSingClick {
           // Publishing needs an attached video and duration. The title is already guarded,
           // because the button stays disabled while it is empty.
           if (null == videoBean || videoTime == 0){
               showNormalToast("请上传视频!", 0, Gravity.CENTER)
           }else{
               uploadShortVideoInfo()
           }
        }
        iv_location_right?.setSingClick {
            iv_location_right?.setImageResource(R.drawable.ic_edit_short_video_right)
            // Tapping this icon resets the icon and label and removes the location: lng, lat,
            // province and city are sent empty on publish.
            tv_location?.text = if (LocationUtils.locationEnabled(this)) "选择地址" else "去授权"
            lng = ""
            lat = ""
            province = ""
            city = ""
        }
        // isSecret is kept as the string "1" or "0" because it is sent unchanged as is_secret.
        switch_secret.setOnCheckedChangeListener { isChecked ->
            if (isChecked) {
                tv_secret.text = "私密"
                isSecret = "1"
            } else {
                tv_secret.text = "公开"
                isSecret = "0"
            }
        }
    }

    /**
     * These start empty and are filled by setLocationInfo. They are cleared again by the close
     * icon, so an unset location is sent as empty strings.
     */
    var lng: String = ""
    var lat: String = ""
    var city: String = ""
    var province: String = ""
    /**
     * 请求定位权限
     */
    private fun openLocationPermission() {
        // Both fine and coarse location are requested together.
        XXPermissions.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(object : OnPermission{
                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                    // A quick denial opens this app's system settings page with request code 0.
                    // onActivityResult only acts on RESULT_CODE, so returning from settings does
                    // nothing more.
                    if (quick) {
                        ToastUtil.normal("请在设置中开启定位权限")
                        val intentExit = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intentExit.data = Uri.fromParts("package", act.packageName, null)
                        act.startActivityForResult(intentExit, 0)
                    } else {
                        ToastUtil.normal("获取定位权限失败")
                    }
                }

                // isAll is not checked, so the location is read even if only one of the two
                // permissions was granted.
                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                      setLocationInfo()
                }

            })
}

    /**
     * 设置定位信息
     */
    private fun setLocationInfo() {
        // When no last known location is available, nothing changes: the fields stay as they were
        // and the label keeps its text.
        val lastKnownLocation = LocationUtils.getLastKnownLocation()
        if (lastKnownLocation != null) {
            lng = lastKnownLocation.longitude.toString()
            lat = lastKnownLocation.latitude.toString()
            val geocoder = Geocoder(LibApp.app, Locale.getDefault())
            // The lookup is synchronous and asks for at most one result. An empty list, or a failed
            // lookup (no network or geocoder service), leaves the location text and the province
            // and city unchanged, while lng and lat are already set.
            val addresses: List<Address> = try {
                geocoder.getFromLocation(lastKnownLocation.latitude,
                    lastKnownLocation.longitude, 1)
            } catch (e: IOException) {
                emptyList()
            }
            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                // For example, adminArea "Guangdong" with a null locality shows just "Guangdong".
                tv_location?.text = RxTextTool.getBuilder("")
                    .append("${address.adminArea ?: ""}${address.locality ?: ""}")
                    .setTextColor(getcolor(R.color.c_333)).create()
                iv_location_right?.setImageResource(R.drawable.ic_edit_short_video_close)
                // A missing adminArea or locality is kept as the empty string.
                province = address.adminArea ?: ""
                city = address.locality ?: ""
            }
        }
    }

    var isSecret : String = "0"
    /**
     * 发布短视频
     */
    private fun uploadShortVideoInfo() {
       // The title comes straight from the text field, so it can be longer than 50 characters. A
       // missing video would make the cover, play and id values null, but the publish click only
       // reaches here with videoBean set.
       val request_map: Map<String, Any> = RequestMap.create()
           .put("title", et_content?.text.toString())
           .put("cover_url",videoBean?.coverURL)
            .put("play_url",videoBean?.videoURL)
            .put("tag_ids",labelIds)
            .put("goods_ids",goodsIds)
            .put("lng", lng)
            .put("lat",lat)
            .put("tencent_video_id",videoBean?.videoId)
            .put("length",videoTime)
            .put("province",province)
            .put("city",city)
            .put("is_secret",isSecret)
        .build()
        // On success the screen closes. On failure it shows the error's message, if there is one,
        // and stays open so the user can retry.
        liveApi.uploadShortVideoInfo(request_map)
            .bindMain(this).normalSub({
            ToastUtil.normal("发布成功")
            finish()
        },{
            if (it != null) {
                it.message?.let { it1 -> ToastUtil.error(it1) }
            }
        },showLoading = act)
    }

    /**
     * 获取标签id列表
     */
    private val labelIds:String
        get() {//获取选中的所有标签
        // Each selected id is appended after a comma, so tags 3 and 7 give ",3,7" and no selection
        // gives "".
        val list: MutableList<LabelsBean> = lv_labels.getSelectLabelDatas()
        var tag_ids: String = ""
        for (it:LabelsBean in list){
            tag_ids = "$tag_ids,${it.id}"
        }
            return tag_ids
    }


    /**
     * 获取关联的产品id列表
     */
    private val goodsIds:String
        get() {
            var goods_ids: String = ""
            // For example, product ids 5 and 9 give "5,9", and an empty goodsList gives "".
            if (goodsList.size > 0) {//拼接所有商品id
                // The comma goes between ids only, so products 5 and 9 give "5,9" with no leading
                // or trailing comma. That is unlike labelIds, which starts with one.
                goodsList.forEachIndexed { i, it ->
                    goods_ids = "$goods_ids${it.pId}"
                    if (i != goodsList.size - 1) {
                        goods_ids = "$goods_ids,"
                    }
                }
            }
            return goods_ids
    }
    /**
     * 选择封面后上传
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the cover request code is handled. Cancelled picks and
        // other codes are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RESULT_CODE -> {
                    // Only the first picked media item is used. An empty selection skips the
                    // upload.
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    postImg(selectList)
                }
            }
        }
    }

    /**
     * 上传视频封面
     */
    private fun postImg(selectList: List<LocalMedia>){
        if (selectList.isNotEmpty()){
            val mediaFile: LocalMedia = selectList[0]
            // The compressed file is preferred. Otherwise the cropped path is used, which assumes
            // the picker produced a crop.
            val path = if (mediaFile.isCompressed) mediaFile.compressPath else mediaFile.cutPath
            val file = File(path)
            // The upload uses the current time in milliseconds as the part's file name, under the
            // field "file".
            val requestBody = RequestMultipartBody.create()
                .putImg("file", System.currentTimeMillis().toString(), file)
                .build()
            newApi.uploadSingleImage(requestBody).bindMain(this).normalSub({
                // The first returned URL becomes the cover. An empty or null list leaves the cover
                // unchanged and shows no message.
                if (it.data.isNotNullEmpty()){
                    videoBean?.coverURL = it.data!![0]
                    GlideUtil.load(this, videoBean?.coverURL,iv_short_video_cover)
                    ToastUtil.success("修改封面成功")
                }
            }, showLoading = this)
        }
    }
    companion object{
        /**
         * Intent extra keys read in initView. They must match what the start overloads put in the
         * intent.
         */
        val  VIDEOBEAN = "videoBean"
        val  VIDEOTIME = "videoTime"
        //选择封面的请求码
        val RESULT_CODE = 1
        @JvmStatic
        fun start(act:Activity,videoBean: TXUGCPublishTypeDef.TXPublishResult,videoTime:Int = 0){
            // A default videoTime of 0 still opens the screen in the mode with a video, because
            // the placeholder mode needs both extras to be absent. Publishing then stays refused
            // because videoTime is 0.
            act.startActivity(
                IntentUtil.createIntent(
                    act, EditShortVideoAct::class.java, *arrayOf(
                        VIDEOBEAN to videoBean,
                        VIDEOTIME to videoTime
                    )
                )
            )
        }
        //设置为发布状态
        @JvmStatic
        fun start(act:Activity){
            // No extras are passed, so initView takes the placeholder path and the video must be
            // picked through PostVideoDia.
            act.startActivity(
                IntentUtil.createIntent(act, EditShortVideoAct::class.java, *arrayOf())
            )
        }
    }

}
