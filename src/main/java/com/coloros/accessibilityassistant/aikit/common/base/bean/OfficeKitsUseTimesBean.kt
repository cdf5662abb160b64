/*
 * Data holder pairing a scene name with a mutable use count.
 */
package com.coloros.accessibilityassistant.aikit.common.base.bean

import androidx.annotation.Keep

@Keep
data class OfficeKitsUseTimesBean(
    val sceneName: String,
    var useTimes: Int
)
