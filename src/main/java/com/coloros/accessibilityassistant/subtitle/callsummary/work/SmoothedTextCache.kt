/*
 * Keeps smoothed text in one process-wide HashMap keyed by id. Putting an existing id replaces its
 * text, and getSmoothedText returns null for an unknown id or after clear.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

/**
 * Caches smoothed text by id.
 */
object SmoothedTextCache {
    private val smoothedTextCache = HashMap<String, String>()

    @JvmStatic
    fun putSmoothedText(id: String, smoothed: String) {
        smoothedTextCache[id] = smoothed
    }

    @JvmStatic
    fun clear() {
        smoothedTextCache.clear()
    }

    @JvmStatic
    fun containsSmoothedText(key: String): Boolean {
        return smoothedTextCache.containsKey(key)
    }

    @JvmStatic
    fun getSmoothedText(key: String): String? {
        return smoothedTextCache[key]
    }

}
