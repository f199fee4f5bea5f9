/*
 * Shows search results as a two-column grid of videos, fetched from liveApi.search using the type
 * argument and the search word held in AppBiz. newInstance stores the type, onViewInited reads it,
 * builds the grid and loads the first page, and loadListData compares the global word with the
 * last one used to pick the page.
 */
package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseRVFra
import a.tlib.utils.getIntArgument
import a.tlib.utils.IntentUtil
import a.tlib.utils.setPaddingPT
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.recyclerDecoration.GridSpaceItemDecoration

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.ui.video.act.VideoAct

//搜索的结果·视频列表

class SearchResultVideoListFra : BaseRVFra<ShortVideoBean, SearchResultListFra.VideoSearchResultAdapter>() {

    companion object {
        private const val TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): SearchResultVideoListFra {
            val fragment = SearchResultVideoListFra()
            val bundle = Bundle()
            // The type goes into the arguments under TYPE and is read back by getIntArgument in
            // onViewInited.
            IntentUtil.fillBundleArguments(bundle, arrayOf<Pair<String, Any?>>(TYPE to type))
            fragment.arguments = bundle
            return fragment
        }
    }

    private var type = 0
    override var adapter = SearchResultListFra.VideoSearchResultAdapter()
    private var searchContent = ""

    override fun onViewInited() {
        type = getIntArgument(TYPE)
        rv.layoutManager = GridLayoutManager(context, 2)
        rv.setPaddingPT(43, 43, 43, 43)
        rv.addItemDecoration(GridSpaceItemDecoration(30, false))
        rv.adapter = adapter
        // Passes the whole loaded list and the tapped position, so VideoAct opens at that video.
        adapter.setOnItemClickListener { _, _, i -> VideoAct.start(act, adapter.data, i) }
        loadListData()
    }

    override fun loadListData() {
        // A page the pager has not added yet has no type or list: it loads in onViewInited once added.
        if (view == null) return
        // A new search word starts its results from page 1.
        if (searchContent != AppBiz.searchContent) page = 1
        // Remembered so the next call can tell whether the word changed.
        searchContent = AppBiz.searchContent
        liveApi.search(type.toString(), searchContent, page.toString())
                .bindMain(this).normalSub({
                    // Only an empty first page shows the empty layout; an empty later page still
                    // goes to loadSuccess.
                    if (it.data?.search_live.isNullOrEmpty() && page == 1) lv?.showEmpty(R.layout.layout_empty_gift_view)
                    else loadSuccess(it.data?.search_live)
                })
    }
}
