package a.tlib.utils

import a.tlib.LibApp
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputFilter
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Resolved with the application's context and theme, not an activity's.
 */
fun getcolor(id: Int): Int = ContextCompat.getColor(LibApp.app, id)

/**
 * The JvmName keeps this apart from getcolor(Int), which compiles to the same static signature.
 */
@JvmName("getcolorOf")
fun Int.getcolor(): Int = getcolor(this)

fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(LibApp.app, id)

/** The colours (or integers) of an array resource. */
fun getArrayInt(id: Int): IntArray {
    val ta = LibApp.app.resources.obtainTypedArray(id)
    val out = IntArray(ta.length()) { ta.getColor(it, 0) }
    // After recycle the TypedArray must not be read, so the values are copied out first.
    ta.recycle()
    return out
}

/** Lets at most [max] characters into the field. */
fun getLimitsCharFilter(max: Int): InputFilter = InputFilter.LengthFilter(max)

/** Masks [starCount] characters after the first [keepStart] with '*', e.g. a phone number. */
fun String.getStarStr(keepStart: Int, starCount: Int): String {
    // Text no longer than keepStart comes back unmasked.
    if (length <= keepStart) return this
    // The stars stop at the end of the text. For example, "abcdefgh".getStarStr(2, 3) gives
    // "ab***fgh".
    val end = minOf(length, keepStart + starCount)
    return replaceRange(keepStart, end, "*".repeat(end - keepStart))
}

/** The value of query parameter [name] in a url, or null. */
fun String.getUrlValueByName(name: String): String? =
    substringAfter('?', "").split('&').firstOrNull { it.substringBefore('=') == name }?.substringAfter('=', "")

/** An amount with two decimals; text that is not a number reads as 0. */
fun String.toMoney(): String = (toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()

/** A number, or 0.0 for null or text that is not a number. */
fun String?.todouble(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

fun String?.tofloat(): Float = this?.trim()?.toFloatOrNull() ?: 0f

fun Collection<*>?.isNotNullEmpty(): Boolean = this != null && isNotEmpty()

fun Activity.startAct(intent: Intent) = startActivity(intent)

fun Activity.getStringExtra(key: String, def: String = ""): String = intent.getStringExtra(key) ?: def

fun Fragment.getStringArgument(key: String): String = arguments?.getString(key) ?: ""

fun Fragment.getIntArgument(key: String, def: Int = 0): Int = arguments?.getInt(key, def) ?: def

fun Fragment.getBooleanArgument(key: String, def: Boolean = false): Boolean = arguments?.getBoolean(key, def) ?: def

/** The argument under [key] cast to T (null when missing). */
@Suppress("UNCHECKED_CAST")
fun <T> Fragment.getSerializableArgument(key: String): T? = arguments?.getSerializable(key) as T?

/** The argument under [key], for callers that cast it themselves. */
@JvmName("getSerializableArgumentRaw")
fun Fragment.getSerializableArgument(key: String): Serializable? = arguments?.getSerializable(key)

fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T {
    // Any arguments the fragment already had are replaced.
    arguments = Bundle().fillBundleArguments(*params)
    return this
}

fun Bundle.fillBundleArguments(vararg params: Pair<String, Any?>): Bundle = IntentUtil.fillBundleArguments(this, params)

fun createIntent(ctx: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = IntentUtil.createIntent(ctx, cls, params)
