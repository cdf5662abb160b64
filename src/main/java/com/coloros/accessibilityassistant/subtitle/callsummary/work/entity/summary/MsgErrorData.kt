package com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary

import androidx.annotation.Keep

/**
 * The error event of the summary stream, read from its JSON.
 */
@Keep
class MsgErrorData {
    private var code: Int = 0

    fun getCode(): Int = code
}
