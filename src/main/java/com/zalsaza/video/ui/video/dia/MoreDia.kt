/*
 * A bottom dialog that lists actions for one video, such as share, report, block, not interested,
 * save locally, pin and private. newInstance packs the video id, list position, dialog type, video
 * URL and the current pin and private flags into the fragment arguments. initView reads them back,
 * sets the pin and private rows to match the current flags, shows one group of rows chosen by
 * type, and then wires the clicks. Pin and private clicks call liveApi, and only after success do
 * they flip the local flag, update the row, invoke the matching callback and post refresh events
 * on LiveEventBus.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.LibApp
import a.tlib.utils.IntentUtil
import a.tlib.utils.getIntArgument
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.quasatro.youbo.ui.share.ShareVideoDia
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK
import com.tencent.qcloud.ugckit.utils.AlbumSaver
import com.tencent.qcloud.ugckit.utils.DownloadUtil
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity

class MoreDia : BaseLDialog<MoreDia>() {
    /**
     * Assigned once in init and returned by getLayoutId, so the layout is fixed before the base
     * dialog inflates it.
     */
    private val layoutId: Int

    /**
     * These defaults only hold until initView replaces them with the values from the fragment
     * arguments.
     */
    private var videoId = ""
    private var position = 0
    private var type = 0
    private var video_url = ""
    private var is_top = 0 //0不置顶 1置顶
    private var is_private = 0 //0不是私密 1私密

    companion object {

        private const val ID = "ID"
        private const val POSITION = "position"
        private const val TYPE = "type"
        private const val VIDEO_URL = "video_url"
        private const val IS_TOP = "is_top"
        private const val IS_PRIVATE = "is_private"


        /**
         * The arguments are stored in a Bundle rather than the constructor, so the same values can
         * be read back in initView; by default type is 0, which shows the short-video group of
         * rows.
         */
        @JvmStatic
        fun newInstance(
            id: String, position: Int, type: Int = 0, video_url: String = "",
            is_top: Int = 0, is_private: Int = 0
        ): MoreDia {
            val fragment = MoreDia()
            val pairs = arrayOf<Pair<String, Any?>>(
                ID to id, POSITION to position, TYPE to type, VIDEO_URL to video_url,
                IS_TOP to is_top, IS_PRIVATE to is_private
            )
            val bundle = Bundle()
            // Each pair is written into the bundle under its key constant, and initView reads the
            // values back under the same keys.
            IntentUtil.fillBundleArguments(bundle, pairs)
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        setBottomStyle()
        setBackgroundLight()
        layoutId = R.layout.dia_more
    }

    override fun getLayoutId(): Int = layoutId

    /**
     * These are set by the caller after newInstance and receive the new flag value only after the
     * server call succeeds; if left null, nobody is told of the change.
     */
    var video_top: ((is_top: Int) -> Unit)? = null
    var video_private: ((is_private: Int) -> Unit)? = null

    override fun initView(view: View) {
        videoId = getStringArgument(ID)
        position = getIntArgument(POSITION)
        type = getIntArgument(TYPE)
        video_url = getStringArgument(VIDEO_URL)
        is_top = getIntArgument(IS_TOP)
        is_private = getIntArgument(IS_PRIVATE)

        // Each list holds the rows that become visible for one value of type; the same row view
        // can appear in several lists.
        val vg_short = mutableListOf<View>(
            requireView().findViewById(R.id.ll_video_share),
            requireView().findViewById(R.id.ll_video_report),
            requireView().findViewById(R.id.ll_video_block),
            requireView().findViewById(R.id.ll_video_uninterested),
            requireView().findViewById(R.id.ll_video_save)
        )
        val vg_is_top = mutableListOf<View>(
            requireView().findViewById(R.id.ll_video_share),
            requireView().findViewById(R.id.ll_video_is_top),
            requireView().findViewById(R.id.ll_video_delete),
            requireView().findViewById(R.id.ll_video_is_private),
            requireView().findViewById(R.id.ll_video_save)
        )
        val vg_mine = mutableListOf<View>(
            requireView().findViewById(R.id.ll_video_share),
            requireView().findViewById(R.id.ll_video_is_top),
            requireView().findViewById(R.id.ll_video_delete),
            requireView().findViewById(R.id.ll_video_is_private),
            requireView().findViewById(R.id.ll_video_save)
        )
        val vg_mine_block = mutableListOf<View>(
            requireView().findViewById(R.id.ll_video_share),
            requireView().findViewById(R.id.ll_video_delete),
            requireView().findViewById(R.id.ll_video_is_private),
            requireView().findViewById(R.id.ll_video_save)
        )
        // Any is_top value other than 0 or 1 matches neither branch, so the icon and label keep
        // whatever the layout defines.
        if (is_top == 0) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                .setImageResource(R.drawable.ic_video_top)
            requireView().findViewById<TextView>(R.id.tv_video_is_top).text = "置顶"
        } else if (is_top == 1) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                .setImageResource(R.drawable.ic_video_cancel_top)
            requireView().findViewById<TextView>(R.id.tv_video_is_top).text = "取消置顶"
        }
        if (is_private == 0) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                .setImageResource(R.drawable.ic_video_private)
            requireView().findViewById<TextView>(R.id.tv_video_is_private).text = "设置私密"
        } else if (is_private == 1) {
            requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                .setImageResource(R.drawable.ic_video_public)
            requireView().findViewById<TextView>(R.id.tv_video_is_private).text = "取消私密"
        }
        // the dialog type decides which actions are shown
        when (type) {
            // Types 1 and 4 reveal the same five rows, and any type other than 0, 1, 3 or 4
            // reveals none of the groups here.
            0 -> vg_short.forEach { it.show(true) }
            1 -> vg_is_top.forEach { it.show(true) }
            3 -> {
                // For example, type 3 greys out the share icon and text and disables its row, then
                // shows four rows with no pin row.
                requireView().findViewById<ImageView>(R.id.iv_video_share)
                    .setImageResource(R.drawable.ic_video_un_share)
                requireView().findViewById<TextView>(R.id.tv_video_share)
                    .setTextColor(getcolor(R.color.c_7b))
                // A disabled view does not deliver clicks, so the share handler set in setClick
                // does not run for type 3.
                requireView().findViewById<LinearLayout>(R.id.ll_video_share).isEnabled = false
                vg_mine_block.forEach { it.show(true) }
            }
            4 -> vg_mine.forEach { it.show(true) }
        }
        // The handlers read the fields when clicked, not when set, so later changes to is_top and
        // is_private are seen by the next click.
        setClick()
    }

    private fun setClick() {
        requireView().findViewById<View>(R.id.ll_video_share).setSingClick {//分享
            // The dialog closes before the share dialog opens on the same fragmentManager, so the
            // two are never stacked.
            dismiss()
            ShareVideoDia.newInstance(videoId).show(fragmentManager)
        }
        requireView().findViewById<View>(R.id.ll_video_report).setSingClick {//举报
            CommonWebActivity.startAct(act, H5Url.REPORT_URL)
        }
        requireView().findViewById<View>(R.id.ll_video_block).setSingClick {//屏蔽
            // The position is posted on no_interest only after the block request succeeds, while
            // the not-interested row below posts it at once without any server call.
            liveApi.setBlock(videoId).bindMain(this).normalSub {
                LiveEventBus.get("no_interest", Int::class.java).post(position)
                this.dismiss()
            }
        }
        requireView().findViewById<View>(R.id.ll_video_uninterested).setSingClick {//不喜欢
            LiveEventBus.get("no_interest", Int::class.java).post(position)
            this.dismiss()
        }
        requireView().findViewById<View>(R.id.ll_video_save).setSingClick {//保存本地
            // The file goes under the app's external files directory; if getExternalFilesDir
            // returns null, the string template writes the literal text "null" as the first part
            // of the path.
            val path = "${LibApp.app.getExternalFilesDir(null)?.absolutePath}/video_download"
            DownloadUtil.get(act).download(video_url, path, object : DownloadUtil.DownloadListener {
                override fun onDownloadSuccess(path: String) {
                    // The duration passed to AlbumSaver comes from the shared VideoEditerSDK
                    // instance, not from the downloaded file.
                    val duration = VideoEditerSDK.getInstance().videoDuration
                    AlbumSaver.getInstance(act).setOutputProfile(path, duration, "")
                    AlbumSaver.getInstance(act).saveVideoToDCIM()
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed() {
                }
            })
        }
        requireView().findViewById<View>(R.id.ll_video_is_top).setSingClick {//置顶 取消置顶
            // A trace: with is_top 0, a click calls shortVideoTop and on success sets is_top to 1,
            // so the next click calls shortVideoUnTop. The flag changes only in the success
            // lambda, so a failed request leaves the row and the flag unchanged.
            when (is_top) {
                0 -> {
                    liveApi.shortVideoTop(videoId).bindMain(this).normalSub {
                        requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                            .setImageResource(R.drawable.ic_video_cancel_top)
                        requireView().findViewById<TextView>(R.id.tv_video_is_top).text = "取消置顶"
                        is_top = 1
                        video_top?.invoke(is_top)
                        // mine_refresh carries null, and mine_video_refresh carries this dialog's
                        // type, so a listener can tell which kind of list sent the event.
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        LiveEventBus.get<Any>("mine_video_refresh").post(type)
                    }
                }
                1 -> {
                    liveApi.shortVideoUnTop(videoId).bindMain(this).normalSub {
                        requireView().findViewById<ImageView>(R.id.iv_video_is_top)
                            .setImageResource(R.drawable.ic_video_top)
                        requireView().findViewById<TextView>(R.id.tv_video_is_top).text = "置顶"
                        is_top = 0
                        video_top?.invoke(is_top)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        LiveEventBus.get<Any>("mine_video_refresh").post(type)
                    }
                }
            }
        }
        // The second argument of shortVideoSetSecret is the target state, the opposite of the
        // current is_private, and the same value is stored in is_private once the call succeeds.
        requireView().findViewById<View>(R.id.ll_video_is_private).setSingClick {
            when (is_private) {
                0 -> {//设置私密
                    liveApi.shortVideoSetSecret(videoId, 1).bindMain(this).normalSub {
                        requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                            .setImageResource(R.drawable.ic_video_public)
                        requireView().findViewById<TextView>(R.id.tv_video_is_private).text =
                            "取消私密"
                        is_private = 1
                        video_private?.invoke(is_private)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        LiveEventBus.get<Any>("mine_video_refresh").post(type)
                    }
                }
                1 -> {//取消私密
                    liveApi.shortVideoSetSecret(videoId, 0).bindMain(this).normalSub {
                        requireView().findViewById<ImageView>(R.id.iv_video_is_private)
                            .setImageResource(R.drawable.ic_video_private)
                        requireView().findViewById<TextView>(R.id.tv_video_is_private).text =
                            "设置私密"
                        is_private = 0
                        video_private?.invoke(is_private)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        LiveEventBus.get<Any>("mine_video_refresh").post(type)
                    }
                }
            }
        }
        requireView().findViewById<View>(R.id.ll_video_delete).setSingClick {//删除
        }
    }
}
