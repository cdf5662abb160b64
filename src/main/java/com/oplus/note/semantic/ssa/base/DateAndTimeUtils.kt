/*
 * Formats epoch milliseconds into locale-dependent date and time strings through Android's
 * DateUtils. It also supplies two Calendar helpers: one truncates a calendar to the whole minute
 * and one compares two dates by calendar day. Every public formatter returns an empty string when
 * the context is null. All of them go through a private wrapper that logs any formatting exception
 * and returns an empty string, so callers never see the exception.
 */
package com.oplus.note.semantic.ssa.base

import android.content.Context
import android.text.format.DateUtils
import com.oplus.note.semantic.ssa.AbiLogUtil
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateAndTimeUtils {
    private const val TAG = "DateAndTimeUtils"
    private const val TIME_SECOND = 1000
    private const val TIME_MIN = 60
    private const val LANGUAGE_DE = "de"
    private const val LANGUAGE_FR = "fr"
    private const val LANGUAGE_IT = "it"

    /**
     * Truncates the calendar in place to the start of its minute and returns the same instance;
     * for example 125500 ms becomes 125 whole seconds, then 2 whole minutes, giving 120000 ms.
     */
    @JvmStatic
    fun calendarSwitchByMinute(calendar: Calendar): Calendar {
        val msSeconds = calendar.timeInMillis
        val minute = msSeconds / TIME_SECOND
        calendar.timeInMillis = minute / TIME_MIN * TIME_MIN * TIME_SECOND
        return calendar
    }

    /**
     * Wraps DateUtils.formatDateTime so that any thrown exception is logged with its message and
     * replaced by an empty string.
     */
    @JvmStatic
    private fun formatDateTime(context: Context?, milliseconds: Long, flags: Int): String {
        return runCatching {
            DateUtils.formatDateTime(context, milliseconds, flags)
        }.onFailure {
            AbiLogUtil.e(TAG, "formatDateTime: ${it.message}")
        }.getOrDefault("")
    }

    /**
     * convert [timeInMillis] to a date representation with year, numeric if [showNumeric]
     */
    @JvmStatic
    fun timeInMillis2Date(ctx: Context?, timeInMillis: Long, showNumeric: Boolean): String {
        ctx ?: return ""
        // Numeric mode adds FORMAT_NUMERIC_DATE so the date is written with digits rather than a
        // month name.
        val flags = if (showNumeric) {
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE
        } else {
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        }
        return formatDateTime(ctx, timeInMillis, flags)
    }

    /**
     * convert [timeInMillis] to a date and time representation with year, numeric date if [showNumeric]
     */
    @JvmStatic
    fun timeInMillis2DateAndTime(ctx: Context?, timeInMillis: Long, showNumeric: Boolean): String {
        ctx ?: return ""
        val flags = if (showNumeric) {
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or
                DateUtils.FORMAT_NUMERIC_DATE
        } else {
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        }
        return formatDateTime(ctx, timeInMillis, flags)
    }

    /**
     * convert [timeInMillis] to a clock time representation
     *
     * @return 12:00 PM --> "12:00 PM"
     */
    @JvmStatic
    fun timeInMillis2Time(ctx: Context?, timeInMillis: Long, showNumeric: Boolean): String {
        ctx ?: return ""
        val flags = if (showNumeric) {
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_NUMERIC_DATE
        } else {
            DateUtils.FORMAT_SHOW_TIME
        }
        return formatDateTime(ctx, timeInMillis, flags)
    }

    @JvmStatic
    fun timeInMillisToMonthAndDaySpecWithTimezone(ctx: Context?, timeInMillis: Long): String {
        var result = ""
        ctx ?: return result

        // The flags depend on the default locale's language: German, French and Italian abbreviate
        // all names, while every other language abbreviates only the month; both leave out the
        // year.
        result = when (Locale.getDefault().language) {
            LANGUAGE_DE,
            LANGUAGE_FR,
            LANGUAGE_IT,
            -> formatDateTime(
                ctx,
                timeInMillis,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_ALL,
            )

            else -> formatDateTime(
                ctx,
                timeInMillis,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
                    or DateUtils.FORMAT_ABBREV_MONTH,
            )
        }
        return result
    }

    /*
       判断两个日期是否是同一天
   */
    @JvmStatic
    fun isSameDay(date1: Date, date2: Date): Boolean {
        AbiLogUtil.d(TAG, "checkSameDay date1=$date1,date2=$date2")
        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2

        val sameYear = cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
        val sameMonth = cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
        val sameDay = cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH]

        return sameYear && sameMonth && sameDay
    }
}
