/*
 * Builds Intents and Bundles from key-value pairs and starts screens for a result. Each vararg
 * method forwards to an array overload, renamed with @JvmName so both can exist. Every path ends
 * in fillBundleArguments, which picks the Bundle put method from the value's runtime type.
 */
package a.tlib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Intents and argument bundles built from key-value pairs. */
object IntentUtil {

    /**
     * Passing params without a spread picks the array overload, not this one, so the call does not
     * recurse.
     */
    fun createIntent(ctx: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = createIntent(ctx, cls, params)

    /** An empty [params] starts the screen with no extras. */
    @JvmName("createIntentOf")
    fun createIntent(ctx: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, cls)
        // With no pairs no Bundle is made, so the intent carries no extras at all rather than an
        // empty set.
        if (params.isNotEmpty()) intent.putExtras(fillBundleArguments(Bundle(), params))
        return intent
    }

    fun fillBundleArguments(bundle: Bundle, vararg params: Pair<String, Any?>): Bundle = fillBundleArguments(bundle, params)

    /** Puts every pair into [bundle] with the put method of its value's type; null is kept as null. */
    @JvmName("fillBundleArgumentsOf")
    fun fillBundleArguments(bundle: Bundle, params: Array<out Pair<String, Any?>>): Bundle {
        // The order of the branches matters: String comes before CharSequence, Bundle before
        // Parcelable and Parcelable before Serializable. A value matching two types takes the
        // first, more exact put. A value of any other type throws IllegalArgumentException.
        params.forEach { (key, value) ->
            when (value) {
                // A null value is still stored, so the key exists and reads back as null.
                null -> bundle.putSerializable(key, null)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is String -> bundle.putString(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Bundle -> bundle.putBundle(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                else -> throw IllegalArgumentException("Extra $key: ${value.javaClass.name} cannot go into a Bundle")
            }
        }
        // Returns the bundle it was given, now filled, so callers can chain on it.
        return bundle
    }

    /** Starts [cls] for a result; [enterAnim] slides the new screen in. */
    fun internalStartActivityForResult(act: Activity, cls: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>, enterAnim: Boolean) {
        act.startActivityForResult(createIntent(act, cls, params), requestCode)
        // The transition is overridden right after the start call, as it applies to the screen
        // change just requested.
        if (enterAnim) act.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out)
    }

    /**
     * enterAnim follows the vararg, so callers passing pairs must name it; it defaults to false.
     */
    @JvmName("internalStartActivityForResultOf")
    fun internalStartActivityForResult(act: Activity, cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>, enterAnim: Boolean = false) =
        internalStartActivityForResult(act, cls, requestCode, params, enterAnim)
}
