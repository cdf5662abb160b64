/*
 * Holds a year, a zero-based month and a day taken from timex strings, and turns them into a
 * Calendar. The nested builder collects the raw strings, rejects parts made only of X, converts
 * the rest and reports conversion failures as null.
 */
package com.oplus.note.semantic.ssa.timexparser

import com.oplus.note.semantic.ssa.AbiLogUtil
import java.util.Calendar

data class DatePredictor(
    val y: Int,
    val m: Int,
    val d: Int,
) {

    var isUncertainDate = false
        private set

    fun toDate(): Calendar {
        // Calendar.getInstance starts from the current moment, so only the date fields change and
        // the time of day is kept.
        return Calendar.getInstance().also { it.set(y, m, d) }
    }

    override fun toString(): String {
        return "$y:$m:$d"
    }

    internal class Builder {
        var originalYear: String = ""
        var originalMonth: String = ""
        var originalDay: String = ""


        fun setOriginDate(year: String, month: String, day: String): Builder {
            originalYear = year
            originalMonth = month
            originalDay = day
            return this
        }

        fun build(): DatePredictor? {
            return runCatching {
                if (originalYear.isUncertainDate() || originalMonth.isUncertainDate() || originalDay.isUncertainDate()) {
                    AbiLogUtil.d(
                        TAG,
                        "not support when $originalYear-$originalMonth-$originalDay"
                    )
                    return null
                }

                // Calendar months count from zero, so 2024, 03, 15 becomes DatePredictor(2024, 2,
                // 15); a part such as 1X fails toInt and ends in the getOrElse branch below.
                DatePredictor(originalYear.toInt(), originalMonth.toInt() - 1, originalDay.toInt())
            }.getOrElse {
                AbiLogUtil.e(TAG, "build date error:${it.message}")
                null
            }?.also { it.isUncertainDate = isFuzzyDate() }
        }

        fun isFuzzyDate() =
            originalYear.isUncertainDate() || originalMonth.isUncertainDate() || originalDay.isUncertainDate()

    }

    companion object {
        const val TAG = "DatePredictor"
    }
}

/**
 * A part counts as uncertain when every character is X, e.g. XX.
 */
fun String.isUncertainDate() = this.all { it == 'X' }
