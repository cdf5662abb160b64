/*
 * Returns the queried languages as SupportLanguageData on success; failures arrive through the
 * inherited onError.
 */
package com.oplus.unified.summary.sdk.callback

import com.oplus.unified.summary.sdk.process.SupportLanguageData

/**
 * 支持语言查询回调函数
 */
interface ISupportLanguageCallback: Callback {
    fun onSuccess(sessionId: String, data: SupportLanguageData, extras: Map<String, Any>? = null)
}
