/*
 * Bundles two strings, an order value, uniforms keyed by name and optional status animations.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class RendPass (
    val vs: String,
    val fs: String,
    val order: Int,
    val uniforms: HashMap<String, Uniform>,
    val status: Array<StatusAnim>?,
)
