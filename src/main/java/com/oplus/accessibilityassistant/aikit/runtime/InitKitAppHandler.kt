package com.oplus.accessibilityassistant.aikit.runtime

/** Handle super power save mode changed */
internal object InitKitAppHandler : (String) -> Unit {
    /**
     * Forwards the received string unchanged.
     */
    override fun invoke(it: String) {
        KitRunningTimeManager.handleSuperPowerSaveMode(it)
    }
}
