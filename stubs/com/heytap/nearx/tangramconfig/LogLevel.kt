/*
 * Stand-in for the cloud-config SDK's log level (com.heytap.nearx.tangramconfig.LogLevel): the
 * least severe message the SDK's logger writes.
 */
package com.heytap.nearx.tangramconfig

import android.util.Log

enum class LogLevel(val priority: Int) {
    LEVEL_VERBOSE(Log.VERBOSE),
    LEVEL_DEBUG(Log.DEBUG),
}
