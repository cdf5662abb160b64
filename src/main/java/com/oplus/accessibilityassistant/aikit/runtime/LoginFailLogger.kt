/*
 * A stateless singleton failure callback that only logs the given error code at error level.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

internal object LoginFailLogger : (Int) -> Unit {
    override fun invoke(
        errorCode: Int,
    ) {
        LogUtils.e("KitRunningTimeManager", "onFail, errorCode:$errorCode")
    }
}
