/*
 * Shows a fixed-size loading dialog; when its view is initialized, the layout's LoadingView gets a
 * delay of 80 and the current loading text.
 */
package a.tlib.widget.loading

import a.tlib.R
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View

class LoadingDia : BaseLDialog<LoadingDia>() {
    private val layoutId: Int
    init {
        setWidthDp(150f)
        setHeightDp(125f)

        setBackgroundLight()
        setCancelableOutside()

        layoutId = R.layout.dia_loading
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(view: View) {
        requireView().findViewById<LoadingView>(R.id.loading_view).setDelay(80)
        requireView().findViewById<LoadingView>(R.id.loading_view).setLoadingText(loadingText)
    }

    private var loadingText :String = "加载中..."

    /**
     * loadingText is read only in initView, so a text set after the view has been created never
     * reaches the LoadingView.
     */
    fun setText(text:String){
        loadingText = text
    }

    companion object {
        @JvmStatic
        fun newInstance(): LoadingDia = LoadingDia()
    }

}
