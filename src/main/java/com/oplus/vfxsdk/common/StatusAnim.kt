/*
 * Pairs a status name with the array of Anim entries listed for it.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class StatusAnim(
    val name: String,
    val anims: Array<Anim>
)
