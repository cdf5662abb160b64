/*
 * Process-wide mutable settings held in a singleton, defaulting to empty, false and null.
 */
package com.oplus.ai.sdk.multimodal.utils

object GlobalInfoUtil {
    var appPackageName: String = ""
    var isSupportDataCollection: Boolean = false
    var subBizId:String? = null
}
