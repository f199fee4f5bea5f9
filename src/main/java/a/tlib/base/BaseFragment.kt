package a.tlib.base

import a.tlib.R
import a.tlib.utils.getcolor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's pages: shows getLayoutId(), then initImmersionBar and initView. onVisible and
 * onInvisible follow what the user sees (resumed and not hidden), and each onResume of a shown page
 * calls onVisible; the first time the page shows, firstShowLoadData runs, so pages never viewed load
 * nothing.
 */
abstract class BaseFragment : Fragment() {
    /** The layout's status bar filler (id view_status), or null. */
    var statusBarView: View? = null

    val act: FragmentActivity
        get() = requireActivity()

    /**
     * Whether the page is shown depends on resumed and isHidden. shown is the last state reported,
     * and everShown makes firstShowLoadData run only once.
     */
    private var resumed = false
    private var shown = false
    private var everShown = false

    abstract fun getLayoutId(): Int

    /** For pages whose layout is chosen by their creator; the base ignores it. */
    open fun setLayoutId(layoutId: Int) {}

    abstract fun initView()

    /** Where a page styles the status bar (ImmersionBar); runs before initView. */
    open fun initImmersionBar() {}

    open fun onVisible() {}

    open fun onInvisible() {}

    /** Runs once, the first time the page is shown. */
    open fun firstShowLoadData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusBarView = view.findViewById(R.id.view_status)
        // Runs after statusBarView is found and before initView.
        initImmersionBar()
        initView()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        shown = false // a page resumed again while shown (VideoFra's play event) is shown again
        updateShown()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        updateShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateShown()
    }

    private fun updateShown() {
        val now = resumed && !isHidden
        // Only a change is reported, so repeated calls in the same state do nothing.
        if (now == shown) return
        shown = now
        if (now) {
            onVisible()
            // everShown is set before firstShowLoadData runs, so a call back into updateShown from
            // it cannot load twice.
            if (!everShown) {
                everShown = true
                firstShowLoadData()
            }
        } else {
            onInvisible()
        }
    }

    /** The page's background colour, from the colour resource [colorRes]. */
    fun setBackgroundColor(colorRes: Int) {
        // Does nothing before the view is created or after it is destroyed.
        view?.setBackgroundColor(getcolor(colorRes))
    }
}
