/*
 * Holds a schedule's event, location and time strings plus optional extended query data.
 */
package com.oplus.unified.summary.sdk.local.bean

data class RawSchedule(
    val event: String,
    val extend: RawExtend?,
    val location: String,
    val time: String
)
