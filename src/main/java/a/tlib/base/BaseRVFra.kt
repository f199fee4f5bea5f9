/*
 * Base fragment for list screens: it uses the shared list layout, finds the recycler view, refresh
 * layout and load view, gives the list a vertical linear layout, then hands off to initRVView from
 * IBaseRV for the rest of the setup.
 */
package a.tlib.base

import a.tlib.R
import a.tlib.utils.retrofit.LoadView
import a.tlib.widget.TRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseRVFra<T : IRVListBean, B : BaseQuickAdapter<T, *>> : BaseFragment(), IBaseRV<T, B> {
    override lateinit var rv: TRecyclerView
    abstract override var adapter: B
    override var itemLoadingLayoutId: Int = 0
    override var lv: LoadView? = null
    override var srl: SmartRefreshLayout? = null
    override fun getLayoutId(): Int = R.layout.fra_common_list
    override var page: Int = 1//数据页数
    override var lastId: String = ""
    override var enableloadMore = true
    override var enableloadRefresh = true
    override fun initView() {
        // Lookups run only when the fragment's view exists; if view is null, rv stays unset and lv
        // and srl stay null.
        view?.let {
            rv = it.findViewById(R.id.rv)
            rv.layoutManager = LinearLayoutManager(it.context)
            //adapter也是要的，但是有多个 子类自己去取
            srl = it.findViewById(R.id.srl)
            lv = it.findViewById(R.id.lv)
        }
        initRVView()
    }

}
