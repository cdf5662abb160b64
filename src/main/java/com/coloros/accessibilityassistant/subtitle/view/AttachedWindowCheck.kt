/*
 * A no-argument callback that calls notifyWindowIsAttached on the fluid view, but only while
 * runView is attached to a window.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.view.View

private class AttachedWindowCheck(
    private val runView: View,
    private val view: SubTitleFluidView
) : () -> Unit {
    override fun invoke() {
        if (!runView.isAttachedToWindow) {
            return
        }
        view.notifyWindowIsAttached()
    }
}
