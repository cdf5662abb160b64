package com.coloros.accessibilityassistant.utils

import android.content.Context
import com.coloros.accessibilityassistant.common.R
import java.text.SimpleDateFormat
import java.util.Locale

abstract class TimeUtils {

    companion object{
        val hourPattern: String
            get() = "HH"

        /** The hour field of the time patterns. */
        fun getTimeSeparator(): String = hourPattern

        fun formatRelativeTime(context: Context?, timestamp: Long): String {
            val currentTime = System.currentTimeMillis()
            val diff = currentTime - timestamp

            return when {
                // Timestamps less than one minute old give the "ago" string, or "" for a null
                // context. Future timestamps have a negative diff and fall through to date
                // formatting.
                diff in 0L until 60000L -> {
                    context?.resources?.getString(R.string.ago) ?: ""
                }
                // Older or future times are formatted with time_format filled with the 24-hour
                // "HH". A null context then yields "".
                context != null -> SimpleDateFormat(
                    context.getString(R.string.time_format, hourPattern), Locale.getDefault()
                ).format(timestamp)
                else -> {
                    ""
                }
            }
        }
    }
}
