/*
 * Backs a paged list screen with the fields IBaseRV needs. BaseActivity.onCreate calls initView
 * after setContentView, so the views exist here: initView finds them, lays rv out as a vertical
 * list and hands over to initRVView.
 */
package a.tlib.base

import a.tlib.R
import a.tlib.utils.retrofit.LoadView
import a.tlib.widget.TRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** A paged list screen (IBaseRV); the layout holds rv, and optionally srl and lv. */
abstract class BaseRVAct<T : IRVListBean, B : BaseQuickAdapter<T, *>> : BaseActivity(), IBaseRV<T, B> {
    override lateinit var rv: TRecyclerView
    override var itemLoadingLayoutId: Int = 0
    override var lv: LoadView? = null
    override var srl: SmartRefreshLayout? = null
    override var page: Int = 1
    override var lastId: String = ""
    override var enableloadMore = true
    override var enableloadRefresh = true

    override fun initView() {
        // The layout must hold rv. srl and lv may be absent and stay null, which every IBaseRV
        // call on them allows.
        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        srl = findViewById(R.id.srl)
        lv = findViewById(R.id.lv)
        initRVView()
    }
}
