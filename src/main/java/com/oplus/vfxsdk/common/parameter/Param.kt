/*
 * Configuration for one parameter; duration and start delay default to zero.
 */
package com.oplus.vfxsdk.common.parameter

import android.animation.TimeInterpolator

data class Param<T>(
    var name: String,
    var defaultValue: T,
    var interpolator: TimeInterpolator,
    val duration: Long = 0,
    val startDelay: Long = 0,
)
