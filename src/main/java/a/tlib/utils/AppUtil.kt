package a.tlib.utils

import a.tlib.LibApp
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import java.util.UUID

object AppUtil {
    /**
     * Backed by the preference "device_id"; empty means no id has been stored yet.
     */
    private var savedDeviceId by SPUtil("device_id", "")

    fun getScreenWidth(): Int = LibApp.app.resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = LibApp.app.resources.displayMetrics.heightPixels

    fun isHorizontalScreen(): Boolean = LibApp.app.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Puts [text] on the clipboard. */
    fun setCopy(text: String) {
        val cm = LibApp.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** Opens the dialer with [phone] filled in; the user places the call. */
    fun callPhone(ctx: Context, phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // A start from a context that is not an activity needs a new task.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    fun getVersionName(): String =
        LibApp.app.packageManager.getPackageInfo(LibApp.app.packageName, 0).versionName ?: ""

    /**
     * This install's id, sent as the "client" of logins and SMS requests: the system's ANDROID_ID,
     * or a random id when there is none; kept in the preferences so it never changes.
     */
    val deviceId: String
        get() {
            if (savedDeviceId.isEmpty()) {
                // An empty ANDROID_ID counts as none. The fallback is a UUID's 32 hex digits,
                // without dashes.
                savedDeviceId = Settings.Secure.getString(LibApp.app.contentResolver, Settings.Secure.ANDROID_ID)
                    ?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().replace("-", "")
            }
            return savedDeviceId
        }
}
