/*
 * Supplies a new VibratorHelper bound to the given context on each call.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context

private class ContextHelperFactory(private val context: Context) : () -> VibratorHelper {
    override fun invoke(): VibratorHelper = VibratorHelper(context)
}
