/*
 * Turns an NLU result in JSON into a SemanticTime. Gson reads it into a SemanticBean, and the
 * first date-like entity and the first exact-time entity are picked. Their text ranges are
 * recorded for highlighting, and both timex strings go to TimexParserManager. The result is
 * returned only if it holds a valid date, and any failure yields null. One instance per process is
 * kept, built on the application context.
 */
package com.oplus.note.semantic.ssa.timexparser

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.oplus.note.semantic.ssa.AbiLogUtil
import com.oplus.note.semantic.ssa.base.SemanticBean
import com.oplus.note.semantic.ssa.base.SemanticBean.DateObject
import com.oplus.note.semantic.ssa.base.SemanticTime

/**
 * timex2解析
 */
@Suppress("TooManyFunctions", "NestedBlockDepth")
class SemanticParseHelper private constructor(val context: Context) {
    companion object {
        private const val TAG = "SpeechParseHelper"

        private const val TIMEX_FESTIVAL = "festival"
        private const val TIMEX_DATE = "date"
        private const val TIMEX_TIME = "exact_time"

        /**
         * Holds the application context rather than the caller's, so the shared instance does not
         * keep an Activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SemanticParseHelper? = null

        @JvmStatic
        fun getInstance(context: Context): SemanticParseHelper {
            // Double-checked locking: the volatile field lets the unsynchronized check see a
            // published instance, and the second check stops two threads that both saw null from
            // each building one.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SemanticParseHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * nlu数据解析，提取出起始时间
     */
    fun parseAlarmTime(jsonStr: String): SemanticTime? {
        AbiLogUtil.d(TAG, "parseAlarmTime: result:$jsonStr")
        return parseAnalysisResult(jsonStr)
    }

    fun parseAnalysisResult(analysisResult: String?): SemanticTime? {
        AbiLogUtil.d(TAG, "parseAnalysisResult")
        var semanticTime: SemanticTime? = null

        if (analysisResult != null) {
            runCatching {
                val analysisBean = Gson().fromJson(
                    analysisResult, SemanticBean::class.java
                )

                var firstDateData: DateObject? = null
                var firstTimeData: DateObject? = null

                analysisBean?.also {
                    AbiLogUtil.d(TAG, "parseAnalysisResult: $it")
                }?.entities?.forEach {
                    when {
                        // Entities with no date, time or festival are logged and skipped.
                        it.date == null && it.exactTime == null && it.festival == null -> {
                            AbiLogUtil.e(TAG, "parseAnalysisResult: empty analysisBean")
                        }

                        // Once both slots are filled no branch matches, so later entities are
                        // ignored; within one entity, a date of type date is preferred over a
                        // festival.
                        firstDateData == null || firstTimeData == null -> {
                            if (firstDateData == null && it.date?.type == TIMEX_DATE) {
                                firstDateData = it.date
                            }
                            if (firstDateData == null && it.festival?.type == TIMEX_FESTIVAL) {
                                firstDateData = it.festival
                            }
                            if (firstTimeData == null && it.exactTime?.type == TIMEX_TIME) {
                                firstTimeData = it.exactTime
                            }
                        }
                    }
                }

                AbiLogUtil.d(
                    TAG, "parseAnalysisResult: firstDateData:$firstDateData ,firstTimeData:$firstTimeData"
                )

                if (firstDateData != null || firstTimeData != null) {
                    val temp = SemanticTime().also {
                        if (firstDateData != null) {
                            it.addHighLightRange(firstDateData.offset, firstDateData.length)
                        }
                        if (firstTimeData != null) {
                            it.addHighLightRange(firstTimeData.offset, firstTimeData.length)
                        }
                    }

                    TimexParserManager.parserTimeX(temp, firstDateData?.timex, firstTimeData?.timex)
                    // If neither validity check passes, null is returned even though parsing ran.
                    if (temp.isDateValid() || temp.isNoTimeDateValid()) {
                        semanticTime = temp
                    }
                }
            }.onSuccess {
                AbiLogUtil.d(TAG, "parseAnalysisResult success")
            }.onFailure {
                AbiLogUtil.e(TAG, "parseAnalysisResult failed!" + it.message)
            }
        } else {
            AbiLogUtil.e(TAG, "analysisResult is null")
        }
        return semanticTime
    }
}
