/*
 * Carries a record id and summary text, stamped with creation time in milliseconds.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

@Keep
class SummaryEntityCombinationParams {
    var recordId: String? = null
    var timeStamp: Long = System.currentTimeMillis()
    var summary: String? = null
}
