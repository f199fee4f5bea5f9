/*
 * Edits the user's personal introduction and saves it to the server. The editor is prefilled from
 * the launch intent, and the title-bar "完成" button rejects empty text before submitting through
 * commitEditInfo. On success the screen returns the text to the caller, tells other screens to
 * refresh and closes. A global-layout listener estimates the keyboard height on each layout pass
 * and pins a label strip just above the keyboard, showing it only while the keyboard is open. Any
 * touch-down clears focus and hides the keyboard.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.donkingliang.labels.LabelsView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi

class EditMineIntroductionAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_edit_mine_introduction
    override fun initView() {
        setTitle("设置个人介绍", 1)
        // getStringExtra returns null when the extra is missing, which leaves the field empty.
        findViewById<REditText>(R.id.et_introduction).setText(intent.getStringExtra(DESCRIPTION))
        if(titleBar!=null){
            // The safe call only skips recolouring when the title bar has no tv_right view.
            titleBar!!.findViewById<RTextView>(R.id.tv_right)?.setTextColor(
                getcolor(R.color.c_4c5)
            )
        }
        setRightClick("完成"){
            // Only truly empty text is rejected; text made only of spaces passes and is submitted.
            if(findViewById<REditText>(R.id.et_introduction).text.toString().isEmpty()){
                ToastUtil.info("个人介绍不能为空!")
            }else {
                // The edited text is written back into the launching intent so a caller that used
                // the request-code start receives it with RESULT_OK once the server has saved it.
                intent.putExtra(DESCRIPTION,findViewById<REditText>(R.id.et_introduction).text.toString())
                // The request runs asynchronously; the result and the success toast wait for its
                // answer, and the screen only closes once the request succeeds.
                commitUserInfo(findViewById<REditText>(R.id.et_introduction).text.toString());
            }
        }
        setEditTextListener()
        loadLabel()
    }

    private fun commitUserInfo(description:String) {
        // The request body carries a single "description" field.
        var params = RequestMap.create()
            .put("description",description)
            .build()

        newApi.commitEditInfo(params).bindMain(this).normalSub {
            setResult(Activity.RESULT_OK, intent)
            ToastUtil.info("个人介绍修改成功!")
            // The event carries no data (null), so every observer of "mine_refresh" only receives
            // the signal and must reload on its own.
            LiveEventBus.get<Any>("mine_refresh").post(null);
            finish()
        }
    }


    private fun setEditTextListener() {
        findViewById<REditText>(R.id.et_introduction).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 50, e.g. 12 characters gives
                // "12/50"; nothing here stops input past 50.
                findViewById<TextView>(R.id.tv_edit_count).text = "${s?.length!!}/50"
            }
        })
        // 获取屏幕宽高
        val screenWidth: Float = ScreenUtil.getScreenWidth(this).toFloat()
        val screenHeight: Float = ScreenUtil.getScreenHeight(this).toFloat()
        // 根据屏幕高宽比区分屏幕类型
        val hasNavigationBar = screenHeight / screenWidth > 1.778
        // The listener runs on every layout pass, so the strip is placed again whenever the
        // keyboard opens or closes.
        findViewById<REditText>(R.id.et_introduction).viewTreeObserver.addOnGlobalLayoutListener {
            // 获取窗口可见区域
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            val visibleBottom: Int = r.bottom
            // 屏幕高度
            val screenHeight = ScreenUtil.getScreenHeight(this)
            // 获取键盘高度
            var keyBoardHeight: Int = screenHeight - visibleBottom
            // 高宽比较大的屏幕额外加上100
            if (hasNavigationBar && keyBoardHeight > 0) {
                // On tall screens 100 px is added on top of the gap below the visible frame while
                // the keyboard is open; e.g. 2340 − 1500 + 100 = 940.
                keyBoardHeight =
                    screenHeight - visibleBottom + 100
            }
            // With the keyboard closed, visibleBottom is about the screen height, so the height is
            // near 0 and the strip is hidden.
            showViewOverKeyBoard(keyBoardHeight)
        }
    }

    /**
     * New params are built on each call: aligned to the parent's bottom, with a bottom margin
     * equal to the keyboard height.
     */
    private fun showViewOverKeyBoard(keyBoardHeight: Int) {
        val layout_params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // 设置悬浮框距离键盘上面之间的距离
        layout_params.bottomMargin = keyBoardHeight
        findViewById<LinearLayout>(R.id.ll_introduction_label).layoutParams = layout_params
        // A zero or negative height hides the strip, so it shows only while a keyboard gap exists.
        if (keyBoardHeight>0){
            findViewById<LinearLayout>(R.id.ll_introduction_label).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ll_introduction_label).visibility = View.GONE
        }
    }

    private fun loadLabel() {
        // The three suggestion labels are fixed here.
        val list = mutableListOf<String>("兴趣爱好", "学校", "职业")
        findViewById<LabelsView>(R.id.lab_introduction).setLabels(list)
    }

    /**
     * Every touch-down, even on the editor itself, drops focus and hides the keyboard. The event
     * is then still dispatched, so the touched view handles it as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //获取触摸动作，如果ACTION_DOWN，辅助隐藏键盘
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取当前焦点
            val v: View? = currentFocus
            //清除焦点
            findViewById<REditText>(R.id.et_introduction).clearFocus()
            //获取隐藏键盘
            val inputManager: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            //隐藏键盘
            inputManager.hideSoftInputFromWindow(v?.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        private const val DESCRIPTION="description"
        /**
         * 跳转编辑页面
         */
        @JvmStatic fun start(act: Activity,requestCode: Int,description:String) {
            IntentUtil.internalStartActivityForResult(
                act,
                EditMineIntroductionAct::class.java,
                requestCode,
                DESCRIPTION to description,
                enterAnim = true
            )
        }
        /**
         * 跳转编辑页面
         */
        @JvmStatic fun start(act: Activity,description:String)
                = act.startActivity(IntentUtil.createIntent(act, EditMineIntroductionAct::class.java, DESCRIPTION to description))
    }

}
