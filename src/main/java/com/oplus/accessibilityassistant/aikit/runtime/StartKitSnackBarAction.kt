/*
 * Shows the KitSnackBar supplied at construction each time execute is called, without creating a
 * new bar.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar

/** Show Kit SnackBar */
internal class StartKitSnackBarAction(
    private val kitSnackBar: KitSnackBar
) {
    fun execute() {
        kitSnackBar.show()
    }
}
