/*
 * Wraps a single EntityCombination, which Kotlin types as non-null.
 */
package com.oplus.unified.summary.sdk.process

data class EntityCompositionData(val entityCombination: EntityCombination)
