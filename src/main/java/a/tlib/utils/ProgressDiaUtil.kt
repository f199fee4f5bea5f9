package a.tlib.utils

import a.tlib.widget.loading.LoadingDia
import androidx.fragment.app.Fragment

/** One loading dialog at a time, shown over a screen while work runs. */
object ProgressDiaUtil {
    private var dia: LoadingDia? = null

    /** Shows the loading dialog over [host]'s activity; nothing when host is null or detached. */
    fun show(host: Fragment?) {
        val fm = host?.activity?.supportFragmentManager ?: return
        // Any earlier dialog is dismissed first, so only one is ever tracked.
        dismiss()
        dia = LoadingDia.newInstance().show(fm)
    }

    fun dismiss() {
        // Allows state loss, so dismissing after the screen has saved its state does not throw.
        dia?.dismissAllowingStateLoss()
        dia = null
    }
}
