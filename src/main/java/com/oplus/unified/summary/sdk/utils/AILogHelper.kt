/*
 * Forwards error and info logs to AILog; info messages repeat the tag in front of the text.
 */
package com.oplus.unified.summary.sdk.utils

import com.oplus.aiunit.core.utils.AILog

/**
 * log工具
 */
class AILogHelper {

    companion object {
        fun e(tag: String, msg: String) {
            AILog.e(tag, msg)
        }

        fun i(tag: String, msg: String) {
            AILog.i(tag, "$tag-$msg")
        }
    }
}
