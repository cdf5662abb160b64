package com.coloros.accessibilityassistant.subtitle.view

import android.view.View

/**
 * Clicks on the subtitle bottom bar: crop to a note, save to note, pin.
 */
interface BottomBarCallback {
    fun onClickNote(view: View)
    fun onClickSaveNote(view: View)
    fun onClickPinFlag(view: View)
}
