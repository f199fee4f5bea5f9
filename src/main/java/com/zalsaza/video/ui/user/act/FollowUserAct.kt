/*
 * Shows two tabbed lists, follows and fans, as FollowUserListFra pages created with types 1 and 2.
 * A ViewPager holds the pages and a SlidingTabLayout switches between them. The keyboard's search
 * action stores the query in the shared AppBiz.searchContent and then calls search() on each
 * attached page. The query is never passed as an argument, so it travels only through that shared
 * field. Follow and fan counts arrive as string extras.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.BaseRVFra
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.IntentUtil
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.zalsaza.video.R
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.ui.user.fra.FollowUserListFra

class FollowUserAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_follow_user
    private var titleList: Array<String>? = null
    /**
     * Pages are kept in tab order: index 0 is follows (type 1) and index 1 is fans (type 2),
     * matching titleList.
     */
    private val fraList: MutableList<BaseRVFra<FollowUserListFra.FollowUserBean, FollowUserListFra.FollowUserAdapter>> = mutableListOf()

    private var follow_count = ""
    private var fans_count = ""

    override fun initView() {
        setTitle("用户昵称", 1)

        // toString on a missing extra yields the text "null", not a null value.
        follow_count = intent.getStringExtra(FOLLOW_COUNT).toString()
        fans_count = intent.getStringExtra(FANS_COUNT).toString()

        titleList = arrayOf("关注", "粉丝")

        fraList.add(FollowUserListFra.newInstance(1))
        fraList.add(FollowUserListFra.newInstance(2))

        findViewById<ViewPager>(R.id.vp_user).adapter =
            FragmentPageAdapter(supportFragmentManager, fraList)

        findViewById<SlidingTabLayout>(R.id.tl).setViewPager(
            findViewById<ViewPager>(R.id.vp_user),
            titleList
        )
        findViewById<SlidingTabLayout>(R.id.tl).currentTab = 0

        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty query only shows a toast and falls through to return false, so the
                // action is not consumed.
                if (findViewById<EditText>(R.id.et_search).text.toString().isEmpty()) {
                    showNormalToast("请输入内容", Toast.LENGTH_SHORT, Gravity.CENTER)
                } else {
                    // The query is set before the pages are told to search.
                    AppBiz.searchContent = findViewById<EditText>(R.id.et_search).text.toString()

                    val size = fraList.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            // A page not yet added to the fragment manager is skipped and gets no
                            // search() call.
                            if (fraList[i].isAdded) {
                                (fraList[i] as FollowUserListFra).search()
                            }
                        }
                    }
                    // The toast echoes the submitted query.
                    showNormalToast(
                        findViewById<EditText>(R.id.et_search).text.toString(),
                        Toast.LENGTH_SHORT,
                        Gravity.CENTER
                    )
                    // Returning true consumes the search action after a non-empty query.
                    return@OnEditorActionListener true
                }

            }
            false
        })
    }

    /**
     * Any touch-down removes focus from the search field. The keyboard is not hidden here, and the
     * event is then dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //清除焦点
            findViewById<EditText>(R.id.et_search).clearFocus()
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {

        private const val FOLLOW_COUNT = "follow_count"
        private const val FANS_COUNT = "fans_count"

        @JvmStatic
        fun start(act: Activity, follow_count: String, fans_count: String) {
            act.startActivity(
                IntentUtil.createIntent(
                    act, FollowUserAct::class.java, FOLLOW_COUNT to follow_count,
                    FANS_COUNT to fans_count
                )
            )
        }
    }

}
