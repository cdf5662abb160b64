/*
 * Holds the text fragment that one SSE choice carries.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

@Keep
data class SSEDelta(val content: String)
