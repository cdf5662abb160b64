/*
 * Abstract request with a business group, an optional content list, string params and a mutable
 * extension map; BaseClient reads its sessionId for error callbacks.
 */
package com.oplus.unified.summary.sdk.common

abstract class BaseProcessRequest(
    bizTag: String,
    sessionId: String,
    timeout: Long,
    val businessGroup: String,
    val contents: List<BaseContent>? = null,
    val params: Map<String, String>,
    var extend: Map<String, Any>? = null
) : BaseRequest(bizTag, sessionId, timeout) {
}
