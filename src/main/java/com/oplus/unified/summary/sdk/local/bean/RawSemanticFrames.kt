/*
 * Holds a query and its entity list, which may be null.
 */
package com.oplus.unified.summary.sdk.local.bean

data class RawSemanticFrames(
    val entities: List<RawEntity>?,
    val query: String
)
