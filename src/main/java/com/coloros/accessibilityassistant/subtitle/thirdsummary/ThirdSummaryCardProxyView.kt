/*
 * Provides a third-party variant of the calling summary card proxy view, with a lazily created
 * shared instance held in the companion. It builds its own presenter from itself and reports
 * itself as a third-party call type. Audio-recording and retry-summary requests are forwarded to
 * the shared instance.
 */
package com.coloros.accessibilityassistant.subtitle.thirdsummary

import androidx.annotation.Keep
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.utils.AppLog

@Keep
class ThirdSummaryCardProxyView : CallingSummaryCardProxyView() {

    companion object {
        private val thirdInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            return@lazy ThirdSummaryCardProxyView()
        }

        fun getInstance(): ThirdSummaryCardProxyView {
            return thirdInstance
        }
    }

    /**
     * Built during construction with this view, so each view gets its own presenter bound to it.
     */
    override val callUIStatus = ThirdCallUIStatus(this)

    override fun mutexStartAudioRecordAndAsr(info: CallSummaryInfo) {
        AppLog.debug("CallingSummaryCardProxyView", "mutexStartAudioRecordAndAsr")
        // The call goes to the shared instance, not to this, so a separately constructed view
        // still drives the singleton.
        getInstance().startAudioRecordAndAsr(info, true)
    }

    override fun installRetrySummary() {
        AppLog.info("CallingSummaryCardProxyView", "installRetrySummary")
        getInstance().clickRetrySummary()
    }

    override fun isThirdCallType() = true
}
