/*
 * Formats times as strings, using a new SimpleDateFormat on each call, and checks whether a
 * timestamp falls in the current year.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    @JvmStatic
    fun formatNow(formatStr: String?): String {
        val formatType = SimpleDateFormat(formatStr, Locale.getDefault())
        return formatType.format(Date())
    }

    @JvmStatic
    fun formatTime(pattern: String?, time: Long): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(
            Date(time)
        )
    }

    @JvmStatic
    fun isSameYear(interceptTime: Long): Boolean {
        val now = Calendar.getInstance()
        val current = now[Calendar.YEAR]

        // The same Calendar is reused: the current year is read first, then the instance moves to
        // the given time, so both years use the default time zone.
        now.timeInMillis = interceptTime
        val endCurrent = now[Calendar.YEAR]

        return current == endCurrent
    }

    /**
     * @param withTime 是否包含时间
     * @param timestamp 时间戳
     * @return 格式化后的字符串
     */
    @JvmStatic
    fun formatDateTime(withTime: Boolean, timestamp: Long): String {
        val pattern = if (withTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
        return SimpleDateFormat(pattern).format(Date(timestamp))
    }
}
