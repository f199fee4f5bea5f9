package a.tlib.utils

import a.tlib.LibApp

/**
 * Unit conversion. A pt is a unit of the 1080-wide design: 1080pt span the screen's width, so
 * sizes in pt keep their share of the screen on every device.
 */
object AutoSizeUtil {
    private const val DESIGN_WIDTH = 1080f

    fun dp2px(dp: Float): Int = (dp * LibApp.app.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Example: 540pt on a 720px-wide screen gives 540 * 720 / 1080 + 0.5 = 360px.
     */
    fun pt2px(pt: Float): Int = (pt * LibApp.app.resources.displayMetrics.widthPixels / DESIGN_WIDTH + 0.5f).toInt()
}
