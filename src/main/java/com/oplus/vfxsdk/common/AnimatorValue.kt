package com.oplus.vfxsdk.common

import androidx.annotation.Keep

/**
 * Anim description object: id, name, current time and its animation lines
 */
@Keep
data class AnimatorValue(val id: String, val name: String, val currentTime: Float, val animLines: Array<AnimLine>)
