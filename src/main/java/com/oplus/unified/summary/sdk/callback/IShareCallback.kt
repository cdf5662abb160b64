/*
 * Returns a ShareLinkData for a session on success; errors use the inherited onError.
 */
package com.oplus.unified.summary.sdk.callback

import com.oplus.unified.summary.sdk.process.ShareLinkData

/**
 * 分享回调函数
 */
interface IShareCallback : Callback {
    fun onSuccess(sessionId: String, data: ShareLinkData, extras: Map<String, Any>? = null)
}
