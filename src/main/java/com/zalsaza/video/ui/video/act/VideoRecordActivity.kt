package com.zalsaza.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.loading.LoadingDia
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.UserBiz
import kotlinx.android.synthetic.main.act_video_record.*
import java.io.File

/**
 * The recording screen. It reads the record_config_* extras, shows the length limits and has the
 * device's camera app record a video of at most the maximum; a video shorter than the minimum is
 * refused, otherwise it is uploaded and goes on to EditShortVideoAct.
 */
class VideoRecordActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.act_video_record
    private var minDuration = 5000
    private var maxDuration = 60000

    override fun initView() {
        setTitle("拍摄视频")
        // The extras are in milliseconds; without them the limits stay at 5000 and 60000.
        minDuration = intent.getIntExtra("record_config_min_duration", minDuration)
        maxDuration = intent.getIntExtra("record_config_max_duration", maxDuration)
        if (intent.getIntExtra("record_config_home_orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Integer division drops the remainder: 5000 and 60000 show as 5秒至60秒, and 5500 still
        // shows as 5.
        tv_limit.text = "视频时长${minDuration / 1000}秒至${maxDuration / 1000}秒"
        tv_record.setSingClick {
            val capture = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration / 1000)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, if (intent.getIntExtra("record_config_recommend_quality", 1) > 0) 1 else 0)
            try {
                startActivityForResult(capture, REQUEST_RECORD)
            } catch (e: ActivityNotFoundException) {
                ToastUtil.normal("没有可用的相机")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled capture, another request's result or a result with no uri is ignored.
        if (requestCode != REQUEST_RECORD || resultCode != RESULT_OK || uri == null) return
        // A duration that cannot be read counts as 0, so it is refused as too short whenever
        // minDuration is above 0.
        val duration = retrieve(this, uri) { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() } ?: 0L
        if (duration < minDuration) {
            ToastUtil.normal("视频不能短于${minDuration / 1000}秒")
            return
        }
        toEdit(this, uri, duration)
    }

    companion object {
        const val REQUEST_RECORD = 1

        /**
         * Uploads the video at [uri] with a frame of it as the cover (UGCKit's publish, with the
         * credential from videoSign), then opens EditShortVideoAct on the result ([durationMs] long,
         * sent in seconds) and closes [act]; a failed upload shows why and stays on [act].
         */
        fun toEdit(act: FragmentActivity, uri: Uri, durationMs: Long) {
            val loadingDia = LoadingDia.newInstance()
            loadingDia.show(act.supportFragmentManager)
            // The loading dialog is dismissed on both paths: in the publish listener after
            // success, and in error.
            liveApi.videoSign().bindMain(act).normalSub(onSucc = {
                val publish = TXUGCPublish(act, UserBiz.userId)
                publish.setListener { video ->
                    loadingDia.dismiss()
                    // A retCode other than 0 is a failed upload. The activity stays open, so the
                    // user can try again.
                    if (video.retCode != 0) ToastUtil.error(video.descMsg)
                    else {
                        // The duration is sent in whole seconds: 65400 ms becomes 65.
                        EditShortVideoAct.start(act, video, (durationMs / 1000).toInt())
                        act.finish()
                    }
                }
                publish.publishVideo(TXUGCPublishTypeDef.TXPublishParam().apply {
                    signature = it.data?.sign
                    videoPath = uri.toString()
                    // An empty coverPath means no frame could be taken.
                    coverPath = cover(act, uri)
                })
            }, error = { loadingDia.dismiss() })
        }

        /** A frame of the video at [uri] saved as a JPEG, or "" when there is none. */
        private fun cover(act: Activity, uri: Uri): String {
            val frame = retrieve(act, uri) { it.frameAtTime } ?: return ""
            // The cover always goes to the same file, so each upload overwrites the last cover.
            val file = File(act.cacheDir, "cover.jpg")
            file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return file.path
        }

        /** What [read] takes from the video at [uri], or null when it cannot be read. */
        private fun <T> retrieve(act: Activity, uri: Uri, read: (MediaMetadataRetriever) -> T?): T? {
            val retriever = MediaMetadataRetriever()
            return try {
                // An unreadable uri throws a RuntimeException, and that makes the result null.
                retriever.setDataSource(act, uri)
                read(retriever)
            } catch (e: RuntimeException) {
                null
            } finally {
                // Release runs whether read returned or threw.
                retriever.release()
            }
        }
    }
}
