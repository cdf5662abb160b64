/*
 * Wraps an array of uniform values and is marked @Keep so shrinkers leave it intact.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class PassParams (
    val uniformPrams: Array<UniformValue>,
)
