package com.oplus.unified.summary.sdk.local.bean

/**
 * A contact entry of the raw entity data.
 */
data class RawContact(
    val company: String,
    val name: String,
    val phone: String,
    val position: String
)
