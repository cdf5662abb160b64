/*
 * Top-level result wrapper: an integer code plus an optional Data payload.
 */
package com.coloros.translate.engine.asr.pojo

import androidx.annotation.Keep

@Keep
class AsrResultPojo {
    var code: Int = 0
    var data: Data? = null
}
