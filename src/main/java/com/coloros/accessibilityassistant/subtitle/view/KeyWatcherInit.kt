/*
 * Singleton supplier that returns a new KeyEventWatcher on each call.
 */
package com.coloros.accessibilityassistant.subtitle.view

import com.coloros.accessibilityassistant.support.KeyEventWatcher

private object KeyWatcherInit : () -> KeyEventWatcher {
    override fun invoke(): KeyEventWatcher = KeyEventWatcher()
}
