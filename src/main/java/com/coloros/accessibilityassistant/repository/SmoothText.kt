/*
 * A subtitle entry pairing an id and its raw and smoothed text.
 */
package com.coloros.accessibilityassistant.repository

import androidx.annotation.Keep

@Keep
data class SmoothText(
    var id: String = "",
    var text: String = "",
    var smoothed: String = ""
)
