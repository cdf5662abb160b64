/*
 * Static wrappers that forward error and info logs to AILog.
 */
package com.oplus.ai.sdk.multimodal.utils

import com.oplus.aiunit.core.utils.AILog

class AILogHelper {
    companion object {
        fun e(tag: String, msg: String) {
            AILog.e(tag, msg)
        }

        fun i(tag: String, msg: String) {
            // A message "x" under tag "A" is logged as "A-x".
            AILog.i(tag, tag + "-" + msg)
        }
    }
}
