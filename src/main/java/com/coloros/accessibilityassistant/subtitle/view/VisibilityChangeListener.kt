package com.coloros.accessibilityassistant.subtitle.view

import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleWorkManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager

/**
 * When the subtitle becomes visible, resets the card and reconnects its speech recognition.
 */
private class VisibilityChangeListener(private val view: SubTitleFluidView) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        // Hiding does nothing, and becoming visible without a work manager does nothing either.
        if (visible) {
            val workManager: GlobalSubtitleWorkManager? = view.subtitleWorkManager
            if (workManager != null) {
                // The card run state is reset before ASR reconnects for the card's ids.
                workManager.setState(0, false)
                GlobalRecordManager.retryConnectAsr(workManager.callbackId, workManager.getCallId())
            }
        }
    }
}
