package a.tlib.utils

import a.tlib.LibApp
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Toasts for the whole app. They may be called from any thread: the toast is shown on the main
 * thread. An empty or null message shows nothing.
 */
object ToastUtil {
    /**
     * Calls made off the main thread are posted here and run show again on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * All five kinds show the same plain toast at the default place and duration.
     */
    fun normal(msg: String?) = show(msg)

    fun error(msg: String?) = show(msg)

    fun success(msg: String?) = show(msg)

    fun info(msg: String?) = show(msg)

    fun warning(msg: String?) = show(msg)

    /** [gravity] -1 keeps the system's place for toasts. */
    fun show(msg: String?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = -1) {
        // Checked before the thread hop, so an empty message posts nothing.
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post { show(msg, duration, gravity) }
            return
        }
        // Uses the application context, so the toast does not depend on a screen staying alive.
        val toast = Toast.makeText(LibApp.app, msg, duration)
        if (gravity != -1) toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}

fun showNormalToast(msg: String?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = -1) = ToastUtil.show(msg, duration, gravity)

fun showErrorToast(msg: String?, duration: Int = Toast.LENGTH_SHORT, gravity: Int = -1) = ToastUtil.show(msg, duration, gravity)

fun showSuccessToast(msg: String?) = ToastUtil.success(msg)

fun showInfoToast(msg: String?) = ToastUtil.info(msg)

fun showWarningToast(msg: String?) = ToastUtil.warning(msg)

/**
 * Renamed on the JVM, because it has the same signature (String, int, int) as showNormalToast
 * above.
 */
@JvmName("showNormalToastOf")
fun String?.showNormalToast(duration: Int = Toast.LENGTH_SHORT, gravity: Int = -1) = ToastUtil.show(this, duration, gravity)

/**
 * Renamed on the JVM, because it has the same signature as showErrorToast above.
 */
@JvmName("showErrorToastOf")
fun String?.showErrorToast(duration: Int = Toast.LENGTH_SHORT, gravity: Int = -1) = ToastUtil.show(this, duration, gravity)
