/*
 * Builds two tappable word lists in this fragment's layout: the stored past queries and the labels
 * from the short-video label request. initView fills the history at once and the labels when the
 * request answers. loadHistory is public and returns early while there is no view. Both lists go
 * through fill, which empties its LinearLayout first, so a refill replaces the words instead of
 * adding to them.
 */
package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.widget.LinearLayout
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.AppBiz

/**
 * The search page before a search: past queries and the video labels; tapping one posts it on
 * "search_label", which SearchAct searches.
 */
class SearchHistoryFra : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = SearchHistoryFra()
    }

    override fun getLayoutId() = R.layout.fra_search_history

    override fun initView() {
        loadHistory()
        liveApi.getShortVideoLabels().bindMain(this).normalSub {
            // A missing data or tag_list gives an empty label list instead of a failure.
            fill(R.id.ll_labels, it.data?.tag_list.orEmpty().map { label -> label.tag_name })
        }
    }

    /**
     * Shows the stored queries, newest first, each once.
     */
    fun loadHistory() {
        if (view == null) return
        // The history is one comma-joined string, and empty pieces are dropped. For "a,b,c,b",
        // reversing gives b,c,b,a and distinct keeps first hits, giving b, c, a.
        fill(R.id.ll_history, AppBiz.searchHistoryList.split(",").filter { it.isNotEmpty() }.reversed().distinct())
    }

    private fun fill(id: Int, words: List<String>) {
        val box = requireView().findViewById<LinearLayout>(id)
        box.removeAllViews()
        words.forEach { word ->
            box.addView(TextView(context).apply {
                text = word
                setPadding(0, 16, 0, 16)
                // Each view posts the word it was built for.
                setSingClick { LiveEventBus.get<String>("search_label").post(word) }
            })
        }
    }
}
