/*
 * Collects string tracking parameters in insertion order. A repeated key replaces its value but
 * keeps its original position.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

class TrackParams {
    val values: MutableMap<String, String> = linkedMapOf()

    @JvmName("putPair")
    infix fun String.put(value: String) {
        values[this] = value
    }

    fun put(key: String, value: String) = key.put(value)

    fun toMap(): Map<String, String> = values
}
