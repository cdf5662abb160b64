/*
 * Translation part of Data, carrying the nullable dst and to strings.
 */
package com.coloros.translate.engine.asr.pojo

import androidx.annotation.Keep

@Keep
class Translate {
    var dst : String? = null
    var to : String? = null
}
