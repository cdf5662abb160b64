/*
 * Declares the card callbacks a call summary UI must offer on top of SummaryProvider. Its
 * companion holds two formatters that turn an epoch-millisecond timestamp into display text and
 * file-name text in the default locale.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.text.TextUtils
import android.view.View
import com.coloros.accessibilityassistant.subtitle.SummaryProvider
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface CallUiStatus : SummaryProvider {
    fun sendSaveEndEventHasVoice(delayms: Long)
    fun sendSaveEndEvent(delayms: Long)
    fun sendCloseCardEvent(delayTime: Long = 5000L)
    fun removePendingMessages()
    fun sendSummarySuccess(titleResId: Int, messageResId: Int, callType: Int = 0)

    companion object TimeFormatter {
        fun getSummaryFormatTime(timeStamp: Long): String {
           // A new formatter is built on every call with the current default locale, so a locale
           // change applies on the next call. The pattern piece before the minutes comes from
           // TimeUtils.getTimeSeparator().
           val summaryFormatTime = SimpleDateFormat(
                        "MM-dd ${TimeUtils.getTimeSeparator()}:mm", Locale.getDefault()
                    ).format(Date(timeStamp))
                val rtLanguage = TextUtils.getLayoutDirectionFromLocale(
                    Locale.getDefault()
                ) == View.LAYOUT_DIRECTION_RTL
               // RTL 语言下用嵌入控制符包裹
                AppLog.debug("ICallUiStatus", "getSummaryFormatTime: isRTLanguage = $rtLanguage")
                return if (rtLanguage) {
                    "\u202B$summaryFormatTime\u202C"
                } else {
                    summaryFormatTime
                }
        }

        fun getFileFormatTime(timeStamp: Long): String {
            // The leading hyphen and the absence of spaces let the result be appended straight to
            // a file name stem.
            return SimpleDateFormat(
                "-yyyyMMdd${TimeUtils.getTimeSeparator()}mmss", Locale.getDefault()
            ).format(Date(timeStamp))
        }
    }
}
