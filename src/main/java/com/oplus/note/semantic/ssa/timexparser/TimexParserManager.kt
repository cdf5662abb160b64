/*
 * Extracts the date and time tokens from TimeX-tagged strings and hands each one to registered
 * parsers, which fill in the given SemanticTime. parserTimeX records in hasOriginDate and
 * hasOriginTime whether a date and a time were supplied, and TimePredictor later reads these to
 * decide day rollover. With no date, today's date is parsed instead; with no time, nothing is
 * parsed.
 */
package com.oplus.note.semantic.ssa.timexparser

import com.oplus.note.semantic.ssa.AbiLogUtil
import com.oplus.note.semantic.ssa.base.SemanticTime
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.regex.Matcher
import java.util.regex.Pattern

object TimexParserManager {

    private const val TAG = "TimexParserManager"
    /**
     * Captures the token between "TimeX|" and "|Date". Because \S+ is greedy, "TimeX|a|b|Date"
     * yields "a|b".
     */
    private val datePattern by lazy {
        Pattern.compile("TimeX\\|(\\S+)\\|Date")
    }

    private val timePattern by lazy {
        Pattern.compile("TimeX\\|(\\S+)\\|Time")
    }

    private fun obtainCurrentDate(): String {
        return LocalDate.now().format(
            DateTimeFormatter.ofPattern("yyyy-MM-dd")
        )
    }

    private val mDateParserList = ArrayList<AbstractParser>()
    private val mTimeParserList = ArrayList<AbstractParser>()

    /**
     * The default parsers are registered first, so date parsers added later are only consulted
     * after DateParserNormal declines.
     */
    init {
        registerDateParser(DateParserNormal())
        registerTimeParser(TimeParserNormal())
    }

    fun registerDateParser(parser: AbstractParser) {
        mDateParserList.add(parser)
    }

    private fun registerTimeParser(parser: AbstractParser) {
        mTimeParserList.add(parser)
    }

    /**
     * Parsers run in registration order and stop at the first one that returns true. A null string
     * parses nothing.
     */
    fun loopDateParser(semanticTime: SemanticTime, dateStr: String?) {
        if (dateStr == null) {
            return
        }
        for (parser in mDateParserList) {
            if (parser.parser(semanticTime, dateStr)) break
        }
    }

    fun loopTimeParser(semanticTime: SemanticTime, timeStr: String?) {
        if (timeStr == null) {
            return
        }
        for (parser in mTimeParserList) {
            if (parser.parser(semanticTime, timeStr)) break
        }
    }

    fun parserTimeX(
        semanticTime: SemanticTime,
        dateStr: String?,
        timeStr: String?
    ) {
        AbiLogUtil.d(TAG, "parserTimeX: dateStr:$dateStr , timexStr:$timeStr")
        if (dateStr.isNullOrEmpty()) {
            semanticTime.hasOriginDate = false
            loopDateParser(semanticTime, obtainCurrentDate())
        } else {
            semanticTime.hasOriginDate = true
            // If the string does not contain the pattern, hasOriginDate stays true but no parser
            // runs.
            val matcher: Matcher = datePattern.matcher(dateStr)
            if (matcher.find() && matcher.groupCount() >= 1) {
                loopDateParser(semanticTime,matcher.group(1))
            }
        }
        if (timeStr.isNullOrEmpty()) {
            semanticTime.hasOriginTime = false
            AbiLogUtil.d(TAG, "parserTimeX: Not supported when time is empty")
        } else {
            semanticTime.hasOriginTime = true
            val matcher: Matcher = timePattern.matcher(timeStr)
            if (matcher.find() && matcher.groupCount() >= 1) {
                loopTimeParser(semanticTime, matcher.group(1))
            }
        }
    }
}
