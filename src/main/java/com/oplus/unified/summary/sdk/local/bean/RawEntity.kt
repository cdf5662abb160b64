/*
 * Wraps one entity whose date is nullable, so entities without a date parse.
 */
package com.oplus.unified.summary.sdk.local.bean

data class RawEntity(
    val date : RawDate?
)
