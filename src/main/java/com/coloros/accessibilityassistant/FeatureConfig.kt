package com.coloros.accessibilityassistant

import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.AudioModeState

/**
 * What the running summary features share across sessions: a summary engine stays loaded while
 * the phone call it serves goes on.
 */
class FeatureConfig private constructor() {

    companion object {
        private val instanceHolder = lazy { FeatureConfig() }

        @JvmStatic
        fun getInstance(): FeatureConfig = instanceHolder.value
    }

    /** Whether the phone call of this id still goes on (the audio is in call mode). */
    fun containsCall(telCallId: String?): Boolean =
        !telCallId.isNullOrEmpty() && AudioModeState.isInCallMode(AudioModeState.currentMode())
}
