/*
 * Inclusive index span and expected text of one word to mask.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr

import androidx.annotation.Keep

@Keep
class AsrWord {
    var start: Int = 0 //分词的开始index

    var end: Int = 0 //分词的结束index

    var text: String = "" //敏感词
}
