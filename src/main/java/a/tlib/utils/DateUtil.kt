package a.tlib.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * Formats a time in milliseconds. Servers send seconds, and not every caller multiplies them
     * by 1000, so a value below 10^11 (a millisecond time in 1973) is taken as seconds.
     */
    fun dateSimpleFormat(time: Long, pattern: String = "yyyy-MM-dd HH:mm"): String {
        // For example, 1700000000 (seconds) becomes 1700000000000 ms. Zero and negative values are
        // kept as milliseconds.
        val millis = if (time in 1 until 100_000_000_000L) time * 1000 else time
        // A new formatter is made for each call, so calls from different threads share none.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    fun getCurrentTime(): String = dateSimpleFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
}

fun dateSimpleFormat(time: Long, pattern: String = "yyyy-MM-dd HH:mm"): String = DateUtil.dateSimpleFormat(time, pattern)
