/*
 * Pairs one SpeechSummaryService as the service side with one SpeechUiService as the UI side. Both
 * are made once per module instance and returned on every call.
 */
package com.coloros.accessibilityassistant.speech.router

import com.coloros.accessibilityassistant.router.base.Module
import speech.PanelCallbacks
import speech.ReadyCallbacks

class SpeechModule : Module<ReadyCallbacks , PanelCallbacks >() {

    private val summary: PanelCallbacks = SpeechSummaryService()
    private val ui: ReadyCallbacks = SpeechUiService()

    override fun getServiceInterface(): PanelCallbacks = summary

    override fun getUiInterface(): ReadyCallbacks = ui
}
