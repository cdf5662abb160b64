/*
 * Parses a time timex made of an optional leading YYYY-MM-DD date, a letter prefix, an hour and
 * optional minutes. When the date is present, it is set on the SemanticTime first. The prefix,
 * hour and minute then go to TimePredictor's builder together with that SemanticTime, and the
 * builder's hour, minute and extra days are applied.
 */
package com.oplus.note.semantic.ssa.timexparser

import com.oplus.note.semantic.ssa.AbiLogUtil
import com.oplus.note.semantic.ssa.base.SemanticTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 解析时间timex
 */
internal class TimeParserNormal : AbstractParser() {
    companion object {
        private const val TAG = "TimeParserNormal"

        private const val PREFIX_INDEX = 5
        private const val HOUR_FIELD_INDEX = 6
        private const val MIN_FIELD_INDEX = 8
        private const val RELATIVE_DATE_FIELD_INDEX = 1

        private const val RELATIVE_DATE_PATTERN = "yyyy-MM-dd"
    }

    /**
     * Groups: 1 is the whole date, 2 to 4 its parts, 5 the letter prefix, 6 the hour digits, 7 the
     * colon part and 8 the minute digits; e.g. T08:30 gives prefix T, hour 08, minute 30 and an
     * empty date.
     */
    private val regex = "^(([A-Z\\d]{4})-([A-Z\\d]{2})-([A-Z\\d]{2}))?([A-Z]+)(\\d{0,2})(:(\\d{0,2}))?$".toRegex()

    override fun parser(semanticTime: SemanticTime, timexString: String): Boolean {
        val matcherResult = regex.matchEntire(timexString)
        var result = false
        AbiLogUtil.d(TAG, "start parse ," + matcherResult?.groupValues.toString())
        if (matcherResult != null) {
            val origin = matcherResult.groupValues[PREFIX_INDEX]
            // Empty hour or minute digits become 0, so T alone yields 0:00.
            val originHour = matcherResult.groupValues[HOUR_FIELD_INDEX].toIntOrNull() ?: 0
            val originMinute = matcherResult.groupValues[MIN_FIELD_INDEX].toIntOrNull() ?: 0
            val relativeDate = matcherResult.groupValues[RELATIVE_DATE_FIELD_INDEX]
            if (relativeDate.isNotEmpty()) {
                runCatching {
                    val calendar: Calendar? = Calendar.getInstance().also {
                        // A date part with letters, like XXXX-05-01, throws here; the failure is
                        // logged and parsing goes on without setting the date.
                        SimpleDateFormat(RELATIVE_DATE_PATTERN, Locale.getDefault()).parse(relativeDate)?.let { date ->
                            it.time = date
                        }
                    }
                    calendar
                }.onSuccess {
                    it?.also {
                        semanticTime.setDate(it)
                    }
                }.onFailure {
                    AbiLogUtil.e(TAG, "parse relative error " + it.message)
                }
            }
            AbiLogUtil.d(
                TAG, "prefix：$origin h:$originHour m:$originMinute ,relative:$relativeDate"
            )
            TimePredictor.Builder().setOriginTime(origin, originHour, originMinute).setSemanticTime(semanticTime).build()
                .also {
                    // A null predictor leaves the time unset and the result false.
                    if (it != null) {
                        semanticTime.setTime(it.hour, it.minute)
                        semanticTime.plusDate(it.extraDay)
                        result = true
                    }
                }
        } else {
            AbiLogUtil.d(TAG, "regex parse error")
        }

        return result
    }
}
