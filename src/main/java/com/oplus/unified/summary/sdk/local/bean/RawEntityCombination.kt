/*
 * Groups lists of RawContact and RawSchedule items parsed from one object.
 */
package com.oplus.unified.summary.sdk.local.bean

data class RawEntityCombination(
    val contact: List<RawContact>,
    val schedule: List<RawSchedule>
)
