/*
 * Bottom-sheet dialog that lets the user post a video by recording a new one or picking an
 * existing one, or cancel. Each of the two choices builds an Intent, finishes the activity at the
 * top of the stack, starts the target screen from the dialog's host activity and then dismisses.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.utils.ActStackManager
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.content.Intent
import android.content.res.Configuration
import android.view.View

import com.zalsaza.video.R
import com.zalsaza.video.ui.video.act.TCVideoPickerActivity
import com.zalsaza.video.ui.video.act.VideoRecordActivity

class PostVideoDia : BaseLDialog<PostVideoDia>() {

    companion object {
        @JvmStatic
        fun newInstance(): PostVideoDia  {
            return PostVideoDia()
        }
    }

    override fun getLayoutId() = R.layout.dia_post_video

    init {
        // Runs at construction, so every instance, including those from newInstance, gets the
        // bottom style.
        setBottomStyle()
    }

    override fun initView(v: View) {

        // The null-checked lookups leave a button unwired if the view or that id is missing.
        view?.findViewById<View>(R.id.ll_shoot)?.setSingClick {
            // Recording setup: 5s to 60s, portrait, no touch focus, no editor afterwards
            val intent = Intent(context, VideoRecordActivity::class.java )
            // Durations are in milliseconds: 5000 minimum, 60000 maximum.
            intent.putExtra("record_config_min_duration", 5 * 1000)
            intent.putExtra("record_config_max_duration", 60 * 1000)
            intent.putExtra("record_config_aspect_ratio", 0)
            intent.putExtra("record_config_recommend_quality", 1)
            intent.putExtra("record_config_home_orientation", Configuration.ORIENTATION_PORTRAIT)
            intent.putExtra("record_config_touch_focus", false)
            intent.putExtra("record_config_go_editer", false)
            // The top activity is finished first, so it is not left in the stack beneath the
            // recorder.
            ActStackManager.getTopActivity().finish()
            act.startActivity(intent)
            dismiss()
        }

        view?.findViewById<View>(R.id.tv_video_select)?.setSingClick {
            val intent = Intent(context, TCVideoPickerActivity::class.java)
            // Same order as the shoot branch, but the picker gets no extras.
            ActStackManager.getTopActivity().finish()
            act.startActivity(intent)
            dismiss()
        }

        view?.findViewById<View>(R.id.tv_cancel)?.setSingClick {
            dismiss()
        }
    }

}
