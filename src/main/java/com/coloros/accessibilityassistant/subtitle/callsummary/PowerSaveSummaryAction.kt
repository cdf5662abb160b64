/*
 * Runs as the power-save callback posted by CallServiceEnterProxyManager. It logs a warning, then
 * asks that manager to generate a summary.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.utils.AppLog

internal class PowerSaveSummaryAction(
    private val manager: CallServiceEnterProxyManager
) : Function0<Unit> {
    override fun invoke() {
        AppLog.warn("CallServiceEnterProxyManager", "powerSaveMode save summary")
        manager.generateSummary()
    }
}
