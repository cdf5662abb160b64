/*
 * Wraps an optional DateEntity, left null when no date is given.
 */
package com.oplus.unified.summary.sdk.process

data class Entity(val date: DateEntity? = null)
