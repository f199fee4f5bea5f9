package a.tlib.base

import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.widget.TRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Marks the items of a paged list (IBaseRV). */
interface IRVListBean

/**
 * A paged list screen: rv shows [adapter]'s rows, srl pulls to refresh and loads more, lv shows
 * the loading, empty and error states. Subclasses fetch a page in loadListData and hand the
 * answer to loadSuccess or loadFailure.
 */
interface IBaseRV<T : IRVListBean, B : BaseQuickAdapter<T, *>> {
    var rv: TRecyclerView
    var adapter: B
    /** The placeholder layout showLoading() shows; 0 is a spinner. */
    var itemLoadingLayoutId: Int
    var lv: LoadView?
    var srl: SmartRefreshLayout?
    /** The page being loaded; paging starts at page 1. */
    var page: Int
    /** The id of the last row, for lists paged by id. */
    var lastId: String
    var enableloadMore: Boolean
    var enableloadRefresh: Boolean

    fun getLayoutId(): Int

    /** Wires rv, srl and lv once they are found, then calls onViewInited. */
    fun initRVView() {
        // adapter must be set before initRVView is called.
        rv.adapter = adapter
        srl?.setEnableRefresh(enableloadRefresh)
        srl?.setEnableLoadMore(enableloadMore)
        srl?.setOnRefreshListener { refresh() }
        srl?.setOnLoadMoreListener {
            // page moves on before the fetch. loadFailure steps it back if that page fails.
            page++
            loadListData()
        }
        // The error view's retry shows the loading state and reloads from page 1.
        lv?.onRetry = {
            showLoading()
            refresh()
        }
        onViewInited()
    }

    fun onViewInited()

    /** Fetches [page]. */
    fun loadListData()

    /** Starts paging over before the first load. */
    fun firstLoadData() {
        page = 1
        lastId = ""
    }

    /** Reloads from page 1. */
    fun refresh() {
        firstLoadData()
        // Reopens load-more after an earlier empty page ended paging.
        srl?.resetNoMoreData()
        loadListData()
    }

    /**
     * Page 1 replaces the rows (an empty one shows the empty state); a later page adds its rows,
     * and an empty later page ends paging, keeping the rows already shown.
     */
    fun loadSuccess(list: List<T>?) {
        // Both are finished because either a refresh or a load-more may be pending.
        srl?.finishRefresh()
        srl?.finishLoadMore()
        // A null list counts as empty.
        val rows = list ?: emptyList()
        if (page == 1) {
            adapter.setList(rows)
            if (rows.isEmpty()) lv?.showEmpty() else lv?.showContent()
        } else {
            // Load-more stays off until refresh resets it.
            if (rows.isEmpty()) srl?.finishLoadMoreWithNoMoreData() else adapter.addData(rows)
            lv?.showContent()
        }
    }

    /** A failed later page is asked for again next time; a failed first load shows the error state. */
    fun loadFailure(err: ResWrapper<*>?) {
        srl?.finishRefresh(false)
        srl?.finishLoadMore(false)
        // Stepping back makes the next load-more ask for the failed page again: page 3 fails, page
        // becomes 2, and the next load-more fetches 3. On page 1, rows already shown stay up
        // instead of the error state.
        if (page > 1) page--
        else if (adapter.data.isEmpty()) lv?.showError()
        else lv?.showContent()
    }

    fun showLoading(layoutId: Int = itemLoadingLayoutId) {
        lv?.showLoading(layoutId)
    }

    fun showContent() {
        lv?.showContent()
    }

    fun setEnableRefresh(enable: Boolean) {
        enableloadRefresh = enable
        srl?.setEnableRefresh(enable)
    }
}
