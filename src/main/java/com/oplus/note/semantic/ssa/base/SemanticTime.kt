/*
 * Builds a parsed date and time on a calendar that starts at the current minute, together with the
 * text ranges to highlight. Callers set the date and the time separately, and each setter sets its
 * own flag. The validity checks require those flags and a moment strictly after now. Because
 * setDate leaves the time of day untouched and setTime leaves the date, any part that is never set
 * keeps its value from construction.
 */
package com.oplus.note.semantic.ssa.base

import java.util.Calendar
import java.util.Date

/**
 * The semantic time object.
 * [calendar] The calendar object of this system time zone.
 * [hightList] The semantic highlight info.
 * [isDateValid] Check the time is valid.
 */
class SemanticTime {

    // The calendar object of time which parsed from [SemanticBean].
    private val calendar = DateAndTimeUtils.calendarSwitchByMinute(Calendar.getInstance())
    private var hightList: MutableList<HightRange> = mutableListOf()
    var isOriginDateUncertain = false

    // Whether initial date and time level.
    private var dateInitialed: Boolean = false
    var timeInitialed: Boolean = false
        private set
    private var timePrefix: String? = null
    var hasOriginDate = false
    var hasOriginTime = false

    /**
     * Returns the backing list itself, so later additions show through to earlier callers.
     */
    fun getHighList(): List<HightRange> {
        return hightList
    }

    /**
     * Stores a range as start and start plus length, so start 3 with length 2 becomes 3 to 5; a
     * negative start or length is dropped without notice.
     */
    fun addHighLightRange(start: Int, length: Int) {
        if (start >= 0 && length >= 0) {
            hightList.add(HightRange(start, start + length))
        }
    }

    /**
     * Checks against the clock at the moment of the call, so a time that was valid can later
     * become invalid.
     */
    fun isDateValid(): Boolean {
        return dateInitialed && timeInitialed && calendar.time.time > 0 &&
            calendar.time.after(Calendar.getInstance().time)
    }

    fun isNoTimeDateValid(): Boolean {
        return dateInitialed && calendar.time.time > 0 &&
            calendar.time.after(Calendar.getInstance().time)
    }

    /**
     * Two times are equal only when their validity, exact instant and highlight ranges all match;
     * HightRange is a data class, so ranges compare by value.
     */
    fun isSemanticTimeEqual(target: SemanticTime?): Boolean {
        target ?: return false
        if (target.isDateValid() != this.isDateValid()) {
            return false
        }

        if (target.translate2Date() != this.translate2Date()) {
            return false
        }

        if (target.hightList != this.hightList) {
            return false
        }
        return true
    }

    /**
     * Moves the date by [plusDays] days, only if a date has been set.
     */
    fun plusDate(plusDays: Int) {
        if (dateInitialed && plusDays != 0) {
            calendar.add(Calendar.DAY_OF_MONTH, plusDays)
        }
    }

    fun setDate(date: Calendar) {
        this.calendar.set(Calendar.YEAR, date[Calendar.YEAR])
        this.calendar.set(Calendar.MONTH, date[Calendar.MONTH])
        this.calendar.set(Calendar.DAY_OF_MONTH, date[Calendar.DAY_OF_MONTH])
        this.dateInitialed = true
    }

    fun setTime(hour: Int, minute: Int) {
        this.calendar.set(Calendar.HOUR_OF_DAY, hour)
        this.calendar.set(Calendar.MINUTE, minute)
        this.timeInitialed = true
    }

    fun translate2Date(): Date {
        return calendar.time
    }

    fun isToday(): Boolean {
        val currentCalendar = Calendar.getInstance()
        return dateInitialed && calendar[Calendar.YEAR] == currentCalendar[Calendar.YEAR] &&
            calendar[Calendar.MONTH] == currentCalendar[Calendar.MONTH] &&
            calendar[Calendar.DAY_OF_MONTH] == currentCalendar[Calendar.DAY_OF_MONTH]
    }
}
