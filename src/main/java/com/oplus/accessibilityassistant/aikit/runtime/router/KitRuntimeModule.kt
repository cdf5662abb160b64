/*
 * Router module for the summary panel. It exposes no UI interface, and its service object forwards
 * every method to KitRunningTimeManager, except forceStopWithdraw, which goes to
 * BusinessBinderManager. All panel state (stop flags, the generating flag, the pending panel)
 * lives in those managers, so changing behaviour means changing them.
 */
package com.oplus.accessibilityassistant.aikit.runtime.router

import android.content.Context
import app.proxy.ModuleUiInterface
import app.summary.SummaryPanel
import app.summary.SummaryPanelBase
import com.coloros.accessibilityassistant.router.base.Module
import com.oplus.accessibilityassistant.aikit.runtime.BusinessBinderManager
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import kitname.ConfigHub
import kitscene.KitScene
import kitname.WritingKitNames

class KitRuntimeModule : Module<SummaryPanelBase, SummaryPanel>() {

    /**
     * Always null, because summaryUiInterface returns null, so callers must handle a module
     * without UI.
     */
    override fun getUiInterface(): ModuleUiInterface? {
        return summaryUiInterface()
    }

    private fun summaryUiInterface(): SummaryPanelBase? {
        return null
    }

    override fun getServiceInterface(): SummaryPanel {
        return summary
    }

    /**
     * Created once per module and returned by every getServiceInterface call; it keeps no fields
     * of its own.
     */
    private val summary = object : SummaryPanel {
        override fun forceStopWithdraw() {
            BusinessBinderManager.onForceStopWithdraw()
        }

        override fun getVoiceSummaryGeneratingWhenStopPanel(): Boolean {
            return KitRunningTimeManager.getVoiceSummaryGeneratingWhenStopPanel()
        }

        override fun initSummaryPanel(context: Context) {
            // Passes the application context so the manager never holds the caller's possibly
            // short-lived context.
            KitRunningTimeManager.initKitApp(context.applicationContext)
        }

        override fun stopSummaryPanel() {
            KitRunningTimeManager.stopPanel()
        }

        override fun checkSummaryPanelOnStop(): Boolean {
            return KitRunningTimeManager.isKitOnStop()
        }

        override fun checkSummaryWriterOpen(): Boolean {
            // True when the pending panel's kit name equals either writer name, from ConfigHub or
            // WritingKitNames; with no pending panel the safe call gives null on the left of both
            // comparisons.
            return KitRunningTimeManager.pendingKitPanelInfo?.kitName == ConfigHub.writerKitName() ||
                    KitRunningTimeManager.pendingKitPanelInfo?.kitName == WritingKitNames.kitName()
        }

        override fun checkSummaryArticleOpen(): Boolean {
            return KitRunningTimeManager.pendingKitPanelInfo?.kitName == KitScene.WebPage.name
        }

        override fun setSummaryPanelOnStop(isOnStop: Boolean) {
            KitRunningTimeManager.setSummaryPanelOnStop(isOnStop)
        }

        override fun setVoiceSummaryGeneratingWhenStopPanel(isGenerating: Boolean) {
            KitRunningTimeManager.setVoiceSummaryGeneratingWhenStopPanel(isGenerating)
        }

        override fun setSummaryExitWithoutSave(isExitWithoutSave: Boolean) {
            KitRunningTimeManager.setIsExitSummaryWithoutSave(isExitWithoutSave)
        }
    }
}
