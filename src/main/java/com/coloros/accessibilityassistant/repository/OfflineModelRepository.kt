package com.coloros.accessibilityassistant.repository

/**
 * Whether recognition runs on the on-device (offline) model; the answers come from the AI Unit
 * through WrapShortRTAsrEngineHandler.
 */
object OfflineModelRepository {
    fun isOfflineModel(runningType: Int): Boolean = WrapShortRTAsrEngineHandler.isOfflineStatus(runningType)

    fun offlineModelOf(runningType: Int): Boolean = isOfflineModel(runningType)

    fun hasOfflineModel(): Boolean = WrapShortRTAsrEngineHandler.getUnstableUserOfflineModel()

    /** The callback gets 5 (no network), 904, 900 or 1 (ready) on the main thread. */
    fun checkModelState(callback: (Int) -> Unit) = WrapShortRTAsrEngineHandler.checkCallStateAsync(callback)
}
