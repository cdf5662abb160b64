/*
 * Groups non-null lists of ContactEntity and ScheduleEntity values together.
 */
package com.oplus.unified.summary.sdk.process

data class EntityCombination(
    val contact: List<ContactEntity>,
    val schedule: List<ScheduleEntity>
)
