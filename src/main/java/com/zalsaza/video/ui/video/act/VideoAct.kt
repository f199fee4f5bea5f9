package com.zalsaza.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.zalsaza.video.R
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.ui.video.fra.VideoFra

/**
 * Hosts one VideoFra in R.id.fl and hands it the list and options that start() packed into the
 * launching intent.
 */
class VideoAct:BaseActivity() {
    override fun getLayoutId(): Int = R.layout.act_video

    companion object {
        private const val DATA="data"
        private const val POSITION="position"
        private const val NO_TASK="no_task"
        private const val PARENT_ID="parent_id"
        private const val COMMENT_ID="comment_id"
        private const val DIA_TYPE="dia_type"
        private const val IS_MINE="is_mine"

        /**
         * Each argument goes under its own key, and initView reads it back with the same default,
         * so an omitted argument reaches VideoFra as true, 0, 0, 0 or false.
         */
        @JvmStatic
        fun start(act: Activity,
                  data : List<ShortVideoBean>,
                  position: Int,
                  no_task : Boolean = true,
                  dia_type : Int = 0,
                  parent_id : Int = 0,
                  comment_id : Int = 0,
                  is_mine : Boolean = false
        ) {
            act.startActivity(IntentUtil.createIntent(act,VideoAct::class.java,
                DATA to data,
                POSITION to position,
                NO_TASK to no_task,
                DIA_TYPE to dia_type,
                PARENT_ID to parent_id,
                COMMENT_ID to comment_id,
                IS_MINE to is_mine))
        }
    }

    override fun initView() {
        setTitle("")
        // The fragment is built on every call, even when the saved one is kept below, and DATA is
        // cast back to MutableList<ShortVideoBean>.
        val fra = VideoFra.newInstance(intent.getSerializableExtra(DATA) as MutableList<ShortVideoBean>,
            intent.getIntExtra(POSITION,0),
            intent.getBooleanExtra(NO_TASK,true),
            intent.getIntExtra(DIA_TYPE,0),
            intent.getIntExtra(PARENT_ID,0),
            intent.getIntExtra(COMMENT_ID,0),
            intent.getBooleanExtra(IS_MINE,false))
        // A recreated activity gets its VideoFra back from the saved state, so one is added only
        // when there is none.
        if (supportFragmentManager.findFragmentById(R.id.fl) == null) supportFragmentManager.beginTransaction()
            .add(R.id.fl,fra)
            .commit()
    }

    /**
     * Each finish() call, whether from the user or from code, empties LiveBiz's shared cached
     * video id and both cached comment collections after the activity is marked as finishing.
     */
    override fun finish() {
        super.finish()
        LiveBiz.cacheVideoId = ""
        LiveBiz.cacheVideoComment.clear()
        LiveBiz.cacheVideoParentComment.clear()
    }
}
