/*
 * Sends share and login requests to WeChat through one lazily created IWXAPI. Most share methods
 * come in pairs: the Context form loads an image URL as a Bitmap with Glide and, once it is ready,
 * calls the Bitmap form. The Bitmap form checks that WeChat is installed, builds a WXMediaMessage
 * and sends a SendMessageToWX.Req. Mini program and web page shares shrink large bitmaps and
 * JPEG-encode them as the message thumbnail, while image shares pass the bitmap itself as the
 * media object. wxAuthor sends an auth request through the same API instance.
 */
package com.zalsaza.video.biz

import a.tlib.LibApp
import a.tlib.logger.YLog
import a.tlib.utils.ToastUtil
import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalsaza.video.api.HostConfig
import java.io.ByteArrayOutputStream

object ShareBiz {
    /**
     * Created on first access with the application context, and registerApp runs once here, so
     * every later sendReq goes through a registered instance.
     */
    val wxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(LibApp.app, "YOUR_WX_APP_ID", true).apply {
            registerApp("YOUR_WX_APP_ID")
        }
    }

    //是否安装微信
    @JvmStatic
    fun hasInstallWX():Boolean{
        // Scans the installed package list for WeChat's package name and stops at the first match.
        // If nothing matches it returns false, and each share method then shows an error toast and
        // returns.
        val packageInfoList = LibApp.app.packageManager.getInstalledPackages(0)
        var isFind = false
        for (pinf in packageInfoList) {
            if (pinf.packageName=="com.tencent.mm"){
                isFind = true
                break
            }
        }
        return  isFind
    }
    /**
     * 微信授权登录
     */
    fun wxAuthor() {
        // Requests the snsapi_userinfo scope and attaches a fixed state string. Unlike the share
        // methods, this does not check first whether WeChat is installed.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "app_wechat"
        wxapi.sendReq(req)
    }

    /**
     * 分享微信小程序
     */
    @JvmStatic
    fun shareWXMiniProgram(context: Context, webpageurl: String, miniIDName: String, path: String, title: String, imgurl: String) {
        //加载图片
        Glide.with(context)
                .asBitmap()
                .load(imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    // Only the success callback is overridden, so a failed image load ends without
                    // sending any share.
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        shareWXMiniProgram(webpageurl, miniIDName, path, title, bitmap)
                    }
                })
    }


    /**
     * 分享微信小程序
     */
    @JvmStatic
    fun shareWXMiniProgram(webpageurl: String, miniIDName: String, path: String, title: String, bmp: Bitmap) {
        if(!hasInstallWX()){
            ToastUtil.error("您还没有安装微信")
            return
        }

        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webpageurl
        // The mini program type is taken from HostConfig.environmentSP, so the share opens
        // whichever mini program version that value selects.
        miniProgramObj.miniprogramType = HostConfig.environmentSP
        miniProgramObj.userName = miniIDName
        miniProgramObj.path = path
        val msg = WXMediaMessage(miniProgramObj)
        msg.mediaObject = miniProgramObj
        msg.title = title
        msg.description = "听说只有长得好看的人才能看到这条分享哦~"
        var destWidth = bmp.width
        var destHeight = bmp.height
        YLog.d("初始KB"+(bmp.byteCount/1024))
        //图片较大时先缩小尺寸再生成缩略图
        if(bmp.byteCount>3*1024*1024){
            destWidth = (bmp.width*0.6).toInt()
            destHeight = (bmp.height*0.6).toInt()
        }else if(bmp.byteCount>1.5*1024*1024){
            destWidth = (bmp.width*0.7).toInt()
            destHeight = (bmp.height*0.7).toInt()
        }
        // When neither branch matched, the target size equals the source size.
        val thumbBmp = Bitmap.createScaledBitmap(bmp, destWidth, destHeight, true)
        try {
            val bs = ByteArrayOutputStream()
            // If encoding throws, the exception goes to Bugly and the message is still sent, just
            // without thumbData.
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, bs)//质量0-100
            msg.thumbData = bs.toByteArray()
            YLog.d("最终"+(msg.thumbData.size/1024))
            bs.close()
        }catch (ex:Exception){
            CrashReport.postCatchedException(ex)
        }

        val req = SendMessageToWX.Req()
        // The current time in milliseconds becomes the transaction id for this request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        //微信朋友传WXSceneSession，朋友圈传WXSceneTimeline
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxapi.sendReq(req)
    }

    @JvmStatic
    fun compressBitmap(bitmap: Bitmap){

    }
    //URL分享到微信好友或朋友圈
    @JvmStatic
    fun shareWXWebFriend(context: Context,webUrl: String, title: String, content: String, imgurl: String,isfriend:Boolean) {
        //加载图片
        Glide.with(context)
                .asBitmap()
                .load(imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Forwards the loaded bitmap along with the caller's isfriend flag
                        // unchanged.
                        shareWXWebFriend(webUrl,title,content,bitmap,isfriend)
                    }
                })

    }
    //URL分享到微信好友或朋友圈
    @JvmStatic
    fun shareWXWebFriend(webUrl: String, title: String, content: String,  bmp:Bitmap,isfriend:Boolean) {
        if(!hasInstallWX()){
            ToastUtil.error("您还没有安装微信")
            return
        }
        //初始化一个WXWebpageObject对象，填写需要分享的网页地址
        var webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage)

        msg.title = title
        msg.description = content
        var destWidth = bmp.width
        var destHeight = bmp.height
        //图片较大时先缩小尺寸再生成缩略图
        if(bmp.byteCount>3*1024*1024){
            destWidth = (bmp.width*0.6).toInt()
            destHeight = (bmp.height*0.6).toInt()
        }else if(bmp.byteCount>1.5*1024*1024){
            destWidth = (bmp.width*0.7).toInt()
            destHeight = (bmp.height*0.7).toInt()
        }
        val thumbBmp = Bitmap.createScaledBitmap(bmp, destWidth, destHeight, true)
        try {
            val bs = ByteArrayOutputStream()
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, bs)//质量0-100
            YLog.d(bs.toByteArray().size)
            msg.thumbData =  bs.toByteArray()
            bs.close()
        }catch (ex:Exception){
            CrashReport.postCatchedException(ex)
        }
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // isfriend set to true targets a chat session, and false targets the timeline.
        if(isfriend){
            //微信朋友
            req.scene = SendMessageToWX.Req.WXSceneSession
        }else{
            //微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        wxapi.sendReq(req)
    }
    //图片分享到微信好友或朋友圈
    @JvmStatic
    fun shareWXImgFriend(context: Context, imgurl: String, isfriend:Boolean) {
        //加载图片
        Glide.with(context)
                .asBitmap()
                .load(imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Forwards the loaded bitmap along with the caller's isfriend flag
                        // unchanged.
                        shareWXImgFriend(bitmap,isfriend)
                    }
                })

    }
    //图片分享到微信好友或朋友圈
    @JvmStatic
    fun shareWXImgFriend(bitmap: Bitmap, isfriend:Boolean) {
        if(!hasInstallWX()){
            ToastUtil.error("您还没有安装微信")
            return
        }
        //初始化一个WXImageObject对象，填写需要分享的图片
        var imgObj = WXImageObject(bitmap)

        //用 WXImageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        if(isfriend){
            //微信朋友
            req.scene = SendMessageToWX.Req.WXSceneSession
        }else{
            //微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        wxapi.sendReq(req)
    }
}
