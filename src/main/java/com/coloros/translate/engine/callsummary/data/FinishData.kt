/*
 * Wrapper whose extend field holds the grouped reference lists.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

@Keep
data class FinishData(val extend: FinishExtend)
