package a.tlib.utils

/**
 * Spaces count as content: " " is not empty.
 */
object StringUtils {
    /** True for null and for "". */
    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()
}
