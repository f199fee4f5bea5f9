/*
 * The dialog form of BaseRVAct, with the same IBaseRV fields. It shows fra_common_list unless a
 * subclass overrides getLayoutId. initView looks the views up in the dialog's inflated view rather
 * than in an activity, then calls initRVView.
 */
package a.tlib.base

import a.tlib.R
import a.tlib.utils.retrofit.LoadView
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** A dialog with a paged list (IBaseRV); by default the layout is the common list. */
abstract class BaseRVDia<T : IRVListBean, B : BaseQuickAdapter<T, *>> : BaseLDialog<BaseRVDia<T, B>>(), IBaseRV<T, B> {
    override lateinit var rv: TRecyclerView
    override var itemLoadingLayoutId: Int = 0
    override var lv: LoadView? = null
    override var srl: SmartRefreshLayout? = null
    override var page: Int = 1
    override var lastId: String = ""
    override var enableloadMore = true
    override var enableloadRefresh = true

    override fun getLayoutId(): Int = R.layout.fra_common_list

    override fun initView(view: View) {
        rv = view.findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(view.context)
        srl = view.findViewById(R.id.srl)
        lv = view.findViewById(R.id.lv)
        // adapter must already be set at this point, since initRVView reads it to fill rv before
        // wiring srl's refresh and load-more listeners and lv's retry.
        initRVView()
    }
}
