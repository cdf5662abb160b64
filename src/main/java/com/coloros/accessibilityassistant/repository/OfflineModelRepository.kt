package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils

/**
 * Whether the speech engines run on the on-device (offline) model. A running type of 0 is the
 * offline model (see [WrapShortRTAsrEngineHandler.isOfflineStatus]).
 */
object OfflineModelRepository {

    fun isOfflineModel(runningType: Int): Boolean = WrapShortRTAsrEngineHandler.isOfflineStatus(runningType)

    /** The subtitle view's offline flag for an engine's running type. */
    fun offlineModelOf(runningType: Int): Boolean = isOfflineModel(runningType)

    /** Whether the AI unit's call summary runs on the offline model now. */
    fun hasOfflineModel(): Boolean = SettingUtils.isUseOfflineModel()

    /**
     * Checks network and model state before a summary starts; the callback gets 5 (no network),
     * 904 or 900 (the offline model can't run now) or 1 (ready), on the main thread.
     */
    fun checkModelState(callback: (Int) -> Unit) {
        WrapShortRTAsrEngineHandler.checkCallStateAsync(callback)
    }
}
