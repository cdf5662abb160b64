/*
 * Turns an hour and minute, tagged by a prefix, into a TimePredictor holding hour, minute and a
 * day offset of 0 or 1. Callers set the prefix and time with setOriginTime and the SemanticTime
 * with setSemanticTime, then call build. Build dispatches on the prefix, and each branch compares
 * the target against the time captured when the Builder was created.
 */
package com.oplus.note.semantic.ssa.timexparser

import com.oplus.note.semantic.ssa.AbiLogUtil
import com.oplus.note.semantic.ssa.base.SemanticTime
import java.time.LocalTime
import java.util.Calendar

data class TimePredictor(val hour: Int,val minute: Int,val extraDay: Int = 0) {
    companion object {
        const val TAG = "TimePredictor"
        const val TIME_0 = 0
        const val TIME_5 = 5
        const val TIME_9 = 9
        const val TIME_12 = 12
        const val TIME_17 = 17
        const val TIME_20 = 20
        const val TIME_23 = 23
        const val TIME_24 = 24
    }

    class Builder{
        private var originHour: Int = 0
        private var originMin: Int = 0
        var originTime: LocalTime? = null
        var semanticTime: SemanticTime? = null

        private var prefix = ""

        fun setOriginTime(flag:String, originHour: Int, originMin: Int):Builder{
            this.prefix = flag
            this.originHour = originHour
            this.originMin = originMin
            // The hour is taken mod 24, so 24:mm becomes 00:mm here while originHour keeps 24.
            this.originTime = LocalTime.of(originHour.mod(TIME_24),originMin)
            return this
        }

        fun setSemanticTime(semanticTime: SemanticTime):Builder{
            this.semanticTime = semanticTime
            return this
        }

        /**
         * Prefix "T": with an explicit date only 24:mm changes, to 00:mm on the next day.
         * Otherwise a time already passed moves to tomorrow, e.g. 9:30 at 10:00 gives (9, 30, 1).
         */
        private fun whetherAddDay(originHour: Int,originMin: Int): TimePredictor {
            if(semanticTime?.hasOriginDate == true){
                return when (originHour) {
                    TIME_24 -> TimePredictor(TIME_0, originMin,1)
                    else -> TimePredictor(originHour, originMin)
                }
            }
            return if(currentTime.isAfter(originTime)){
                TimePredictor(originHour.mod(TIME_24), originMin,1)
            }else{
                TimePredictor(originHour, originMin)
            }
        }

        /**
         * These are captured once when the Builder is constructed, so every prediction compares
         * against that instant. currentTime does not follow later changes to currentHour.
         */
        var currentHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        var currentMin = Calendar.getInstance()[Calendar.MINUTE]
        val currentTime = LocalTime.of(currentHour,currentMin)

        /**
         * Prefix "AT": a time not known to be today, or one with no SemanticTime, is kept as
         * given. A future time with an explicit date is also kept, and every other case goes to
         * getNextAvailableTimePoint.
         */
        fun predictAmbiguous(originHour: Int, originMin: Int): TimePredictor {
            return if (semanticTime?.isToday() != true) {
                TimePredictor(originHour,originMin)
            } else {
                if (originTime?.isAfter(currentTime) == true) {
                    if (semanticTime?.hasOriginDate == true) {
                        TimePredictor(originHour,originMin)
                    } else {
                        getNextAvailableTimePoint(originHour, originMin)
                    }
                } else {
                    getNextAvailableTimePoint(originHour, originMin)
                }
            }
        }

        /**
         * Picks the first of hour:min and (hour+12):min that lies after now, e.g. 3:30 at 15:00
         * gives 15:30. Noon is handled separately: once 12:00 has passed it becomes 00:min
         * tomorrow.
         */
        fun getNextAvailableTimePoint(originHour: Int, originMin: Int): TimePredictor {
            if(originHour == TIME_12){
                return when {
                    currentTime.isAfter(LocalTime.of(TIME_12, 0)) -> {
                        TimePredictor(TIME_0, originMin, 1)
                    }
                    else -> TimePredictor(TIME_12, originMin)
                }
            }
            val time = LocalTime.of(originHour,originMin)
            // Both candidates are built before filtering, so an originHour above 11 throws here
            // and build returns null.
            val next = arrayOf(time.withHour(originHour).withMinute(originMin),
                time.withHour(originHour+12).withMinute(originMin)).firstOrNull {
                it.isAfter(currentTime)
            }
            if (null == next) {
                return if (semanticTime?.hasOriginDate == false) {
                    TimePredictor(originHour,originMin,1)
                } else {
                    TimePredictor(originHour,originMin)
                }
            }
            return TimePredictor(next.hour,next.minute)
        }


        /**
         * Maps the input to two-hour blocks starting at 23:00, using hour = ((input-1)*2+23) % 24,
         * so 1 gives 23, 2 gives 1 and 12 gives 21. The day advances once the block start has
         * passed.
         */
        fun predictTwelveDivision(input: Int):TimePredictor?{
            var dateAdd = 0;
            if(input > 12){
                return null;
            }
            val tempHour = (input-1)*2+TIME_23
            val hour = tempHour % TIME_24
            if(currentTime.isAfter(LocalTime.of(tempHour.mod(TIME_24),0))){
                dateAdd = 1;
            }
            return TimePredictor(hour,originMin,dateAdd)
        }

        fun predictPeriodTime(prefix:String):TimePredictor?{
            return when(prefix){
                "TMO" -> TimePredictor(TIME_9,0,dateOfAdd(TIME_9))
                "TMI" -> TimePredictor(TIME_12,0,dateOfAdd(TIME_12))
                "TAF" -> TimePredictor(TIME_17,0,dateOfAdd(TIME_17))
                "TEV" -> TimePredictor(TIME_20,0,dateOfAdd(TIME_20))
                "TNI" -> TimePredictor(TIME_0,0,1)
                "TEM" -> TimePredictor(TIME_5,0,dateOfAdd(TIME_5))
                else -> null
            }
        }

        /**
         * Returns 1 when the current hour has reached the period hour and no date was given, e.g.
         * TAF at 18:xx gives 17:00 tomorrow.
         */
        fun dateOfAdd(period:Int):Int {
            var add = 0
            if(currentHour >= period && semanticTime?.hasOriginDate == false){
                add = 1
            }
            return add
        }


        /**
         * An unset or unknown prefix gives null. Any exception is logged and also gives null.
         */
        fun build():TimePredictor?{
            return try {
                when(prefix){
                    "T" -> whetherAddDay(originHour,originMin)
                    "TMO", "TMI", "TAF", "TEV", "TNI", "TEM" -> predictPeriodTime(prefix)
                    "E" -> predictTwelveDivision(originHour)
                    "AT" -> predictAmbiguous(originHour,originMin)
                    else -> null
                }
            } catch (e:Throwable){
                AbiLogUtil.e(TAG,"build date error:${e.message}")
                null
            }
        }
    }
}
