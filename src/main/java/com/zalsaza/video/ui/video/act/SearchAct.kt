/*
 * Search screen that switches between a history fragment and a result fragment inside one
 * activity. The query reaches the result fragment through AppBiz.searchContent, which is written
 * before the result fragment is reloaded or shown. A keyboard search appends the text to
 * AppBiz.searchHistoryList. Focusing the box clears it and brings history back. A "search_label"
 * event fills the box and runs a search without adding to history.
 */
package com.zalsaza.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.ui.video.fra.SearchHistoryFra
import com.zalsaza.video.ui.video.fra.SearchResultFra
import kotlinx.android.synthetic.main.act_search.*

class SearchAct : BaseActivity() {
    private val layoutId = R.layout.act_search
    override fun getLayoutId(): Int = layoutId

    // Both fragments are created once per activity and reused for every search.
    private val searchHistoryFra = SearchHistoryFra.newInstance()
    private val searchResultFra = SearchResultFra.newInstance()

    override fun initView() {
        setTitle("", 1)

        showHideFragment(searchHistoryFra)

        et_search.setOnEditorActionListener(OnEditorActionListener { _, actionId, _ ->
            /*判断是否是“SEARCH”键*/
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty input shows a toast and falls through to return false.
                if (et_search.text.toString().isNotEmpty()) {
                    AppBiz.searchContent = et_search.text.toString()
                    // History is one comma-separated string, for example searching "cat" after
                    // "dog," gives "dog,cat,". Repeated queries are appended again.
                    AppBiz.searchHistoryList =
                        AppBiz.searchHistoryList + AppBiz.searchContent + ","
                    // loadData is called only once the fragment is added; before that it is only
                    // shown.
                    if (searchResultFra.isAdded) {
                        searchResultFra.loadData()
                        showHideFragment(searchResultFra, searchHistoryFra)
                    } else {
                        showHideFragment(searchResultFra, searchHistoryFra)
                    }

                    // Hiding the keyboard also clears focus, so the next tap on the box fires the
                    // focus listener and returns to history.
                    hideSoftKeyboard()
                    return@OnEditorActionListener true
                } else {
                    showNormalToast("请输入内容")
                }
            }
            false
        })
        // Acts only on gaining focus: it empties the box, reloads history and hides the results.
        et_search.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                et_search.editableText.clear()
                searchHistoryFra.loadHistory()
                showHideFragment(searchHistoryFra, searchResultFra)
            }
        }
        // Unlike a keyboard search, a label event leaves searchHistoryList unchanged and calls
        // loadData without the isAdded check.
        LiveEventBus
            .get("search_label", String::class.java)
            .observe(this, Observer {
                et_search.setText(it)
                AppBiz.searchContent = it
                hideSoftKeyboard()
                searchResultFra.loadData()
                showHideFragment(searchResultFra, searchHistoryFra)
            })

        tv_close.setSingClick { this.finish() }
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftKeyboard() {
        // Without this, the box would keep focus and a later tap would not switch back to history.
        et_search.clearFocus()
        // 隐藏软键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            et_search.windowToken,
            0
        )
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(act, SearchAct::class.java)
            )
        }
    }

}
