/*
 * Shows the given text as a toast, creating a new KitToast from the stored context on each call.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.base.KitToast

/** Show a toast message */
internal class ShowToastAction(
    private val context: Context,
    private val text: String
) {
    fun execute() {
        KitToast(context).show(text)
    }
}
