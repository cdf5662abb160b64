/*
 * Answers the speech ready callback by telling the shared float view manager to stop recognizing.
 */
package com.coloros.accessibilityassistant.speech.router

import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import speech.ReadyCallbacks

class SpeechUiService : ReadyCallbacks {

    override fun onReady() {
        FloatViewManager.getInstance().stopRecognize()
    }
}
