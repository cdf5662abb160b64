package com.coloros.accessibilityassistant.subtitle

/**
 * The subtitle UI's state as the split role rows read it: dual mode shows origin and translation
 * side by side.
 */
interface ISubtitleUiStatusListener {
    fun isDualMode(): Boolean
}
