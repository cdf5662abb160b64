/*
 * Shows the smart-voice enabled success toast through KitRunningTimeManager, using the context
 * supplied at construction.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.runtime.R

/** Enable smartVoice success toast */
internal class EnableSmartVoiceToastAction(
    private val context: Context
) {
    fun execute() {
        KitRunningTimeManager.showToast(context, R.string.enable_smart_voice_success)
    }
}
