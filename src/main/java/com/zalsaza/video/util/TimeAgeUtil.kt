package com.zalsaza.video.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * How long ago a time (in milliseconds) was: 刚刚, N分钟前, N小时前, N天前, then the date.
 */
object TimeAgeUtil {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    fun format(timeMs: Long): String {
        // A time in the future makes ago negative, and it shows as 刚刚.
        val ago = System.currentTimeMillis() - timeMs
        return when {
            ago < MINUTE -> "刚刚"
            ago < HOUR -> "${ago / MINUTE}分钟前"
            ago < DAY -> "${ago / HOUR}小时前"
            // Values are truncated: 90 minutes gives 1小时前, and 29.9 days gives 29天前.
            ago < 30 * DAY -> "${ago / DAY}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timeMs))
        }
    }
}
