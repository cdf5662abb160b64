/*
 * Reports how many record summaries remain, derived from the response code and the quota data.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary.entity

import androidx.annotation.Keep

/**
 * 录音总结消耗数量 返回Dto
 *
 */
@Keep
class ConsumeCountDto {

    var code: Int? = null
        private set

    var message: String? = null
        private set

    var data: ConsumeCount? = null
        private set

    /**
     * Returns quota minus currentCount only when code is 0 and data is present, e.g. quota 10 and
     * currentCount 3 give 7; any other code or missing data gives -1.
     */
    fun toConsumeCount(): Int {
        if (code == 0) {
            data?.let {
                return it.quota - it.currentCount
            }
        }
        return -1
    }

    @Keep
    class ConsumeCount {
        var quota: Int = 0
            private set
        var currentCount: Int = 0
            private set
    }
}
