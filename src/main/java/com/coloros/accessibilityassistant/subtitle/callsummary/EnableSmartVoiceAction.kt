/*
 * Turns the smart voice switch on. It saves the setting in SubtitlePrefDb, reports the change,
 * publishes true to the shared enableSmartVoiceSwitchStatus value, and shows a timed success
 * message with the global logo.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.ViewAnimUtils

/**
 * Holds no state, so this one singleton instance serves every caller.
 */
internal object EnableSmartVoiceAction : () -> Unit {
    override fun invoke() {
        SubtitlePrefDb.setEnableSmartVoiceSwitch(true)
        SummaryDataTrackReporter.reportSmartVoiceEnabled(true)
        SmartVoiceDataManger.enableSmartVoiceSwitchStatus.setValue(true)
        val text = AccessibilityApplication.getAppContext().getString(R.string.enable_smart_voice_success)
        ViewAnimUtils.showMessageWithDuration(text, R.drawable.global_logo)
    }
}
