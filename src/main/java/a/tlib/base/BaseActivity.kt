package a.tlib.base

import a.tlib.R
import a.tlib.utils.ActStackManager
import a.tlib.utils.StringUtils
import a.tlib.utils.getcolor
import a.tlib.widget.TitleBar
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the app's screens: shows getLayoutId(), finds the layout's title bar (id title_bar), and
 * hands over to initView. A view whose layout says android:onClick="onClick" reaches onClick.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /** The layout's TitleBar (id title_bar), or null when the layout has none. */
    var titleBar: TitleBar? = null

    val act: BaseActivity
        get() = this

    val strUtils = StringUtils

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, which reports onActivityCreated, so this activity is
        // recorded too; later calls for the same app do nothing.
        ActStackManager.register(application)
        super.onCreate(savedInstanceState)
        // The layout must be in place before findViewById; a layout without title_bar leaves
        // titleBar null, and the title calls then do nothing.
        setContentView(getLayoutId())
        titleBar = findViewById(R.id.title_bar)
        titleBar?.setBackClick { leftClick() }
        // Runs only after the layout and title bar are set up.
        initView()
    }

    override fun onClick(v: View?) {}

    /** The title bar's back button; finishes the screen. */
    open fun leftClick() {
        finish()
    }

    /**
     * Shows [title] in the title bar. [core] 1 centres it, 0 puts it after the back button; [color]
     * and [bgColor] are colour resources for the title and the bar (0 keeps the layout's).
     */
    fun setTitle(title: String, core: Int = 1, color: Int = 0, bgColor: Int = 0) {
        val bar = titleBar ?: return
        // Any core other than 1 puts the title after the back button.
        bar.setTitle(title, core == 1)
        if (color != 0) bar.setTitleColor(getcolor(color))
        // The resource id is passed on as it is.
        if (bgColor != 0) bar.setBarColor(bgColor)
    }

    /** [center] true centres the title (as core = 1). */
    fun setTitle(title: String, center: Boolean) = setTitle(title, if (center) 1 else 0)

    /** A text action on the right of the title bar. */
    fun setRightClick(text: String, onClick: () -> Unit) {
        titleBar?.setRight(text, onClick)
    }

    /**
     * Shows [show] in the layout's container (id fl), adding it there the first time, and hides
     * [hide].
     */
    fun showHideFragment(show: Fragment, hide: Fragment? = null) {
        val ft = supportFragmentManager.beginTransaction()
        // Hiding is skipped when hide is the page being shown or was never added.
        if (hide != null && hide !== show && hide.isAdded) ft.hide(hide)
        if (show.isAdded) ft.show(show) else ft.add(R.id.fl, show)
        // Allows state loss, so a switch after onSaveInstanceState still goes through but may not
        // be restored.
        ft.commitAllowingStateLoss()
    }
}
