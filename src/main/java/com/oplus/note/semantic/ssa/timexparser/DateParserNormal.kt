/*
 * Matches a date timex of the form YYYY-MM-DD, where each part is digits or capital letters.
 * DatePredictor's builder turns the three parts into a calendar date, and that date and its
 * uncertainty flag are written into the given SemanticTime.
 */
package com.oplus.note.semantic.ssa.timexparser

import com.oplus.note.semantic.ssa.AbiLogUtil
import com.oplus.note.semantic.ssa.base.SemanticTime
import java.util.Calendar

/**
 * 解析日期timex
 */
internal class DateParserNormal : AbstractParser() {
    companion object {
        const val TAG = "DateParserNormal"

        const val DATE_MATCH_COUNT = 4
        const val DAY_INDEX = 3
    }

    private val regex = "^([A-Z\\d]{4})-([A-Z\\d]{2})-([A-Z\\d]{2})$".toRegex()

    override fun parser(semanticTime: SemanticTime, timexString: String): Boolean {
        var result = false

        val matchResult = regex.find(timexString)
        // A match yields the whole string plus three groups, so four values; e.g. 2024-03-15 gives
        // 2024, 03 and 15.
        if (matchResult != null && matchResult.groupValues.size >= DATE_MATCH_COUNT) {
            val year = matchResult.groupValues[1]
            val month = matchResult.groupValues[2]
            val day = matchResult.groupValues[DAY_INDEX]
            AbiLogUtil.d(TAG, "origin date :year:$year month:$month day:$day")
            val datePredictor = DatePredictor.Builder().setOriginDate(year, month, day).build()
            val nextDate: Calendar? = datePredictor?.toDate()
            AbiLogUtil.d(TAG, "predict date:$nextDate")
            // A null date, from a part that is all X or not numeric, leaves the SemanticTime
            // unchanged and returns false.
            if (nextDate != null) {
                semanticTime.setDate(nextDate)
                semanticTime.isOriginDateUncertain = datePredictor!!.isUncertainDate
                result = true
            }
        } else {
            AbiLogUtil.e(TAG, "regex parse error")
        }
        return result
    }
}
