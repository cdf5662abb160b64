/*
 * Supplies a Handler bound to the main looper for lazy delegates.
 */
package com.coloros.accessibilityassistant.utils

import android.os.Handler
import android.os.Looper

internal object MainHandlerFactory : () -> Handler {

    override fun invoke(): Handler =
        Handler(Looper.getMainLooper())
}
