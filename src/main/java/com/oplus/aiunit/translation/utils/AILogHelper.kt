/*
 * Forwards info and error log calls to AILog through companion functions, so no instance is
 * needed.
 */
package com.oplus.aiunit.translation.utils

import com.oplus.aiunit.core.utils.AILog

/**
 * Export class to log.
 */
class AILogHelper {
    companion object {
        fun i(tag: String, msg: String) {
            // Prefixes the message with the tag, so i("T", "x") logs "T-x" under tag T.
            AILog.i(tag, "$tag-$msg")
        }

        fun e(tag: String, msg: String) {
            AILog.e(tag, msg)
        }
    }
}
