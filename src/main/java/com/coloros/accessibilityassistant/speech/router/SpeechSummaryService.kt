package com.coloros.accessibilityassistant.speech.router

import android.content.res.Configuration
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.PanelService
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import speech.PanelCallbacks

/**
 * Forwards speech panel callbacks to the FloatViewManager singleton and the panel's service, and
 * keeps no state of its own.
 */
class SpeechSummaryService : PanelCallbacks {

    override fun onPanelShown() {
        // Sent when the statement is declined: with nothing to show, the panel's service stops.
        PanelService.stopPanelService(AccessibilityApplication.getInstance())
    }

    override fun onPanelHidden() {
        FloatViewManager.getInstance().scheduleRelease()
    }

    /**
     * Visibility and interactivity are read from FloatViewManager on each call, not cached.
     */
    override fun isPanelVisible(): Boolean =
        FloatViewManager.getInstance().mFloatViewShow

    override fun isInteractive(): Boolean =
        FloatViewManager.getInstance().isMutexOrMainActive

    override fun onConfigurationChanged(configuration: Configuration) {
        FloatViewManager.getInstance().onConfigurationChanged(configuration)
    }
}
