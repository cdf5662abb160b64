/*
 * Builds a trace request for a mind-map file from a file ID and leaf paths. Only the session,
 * timeout and params are forwarded; all summary options are null, off or zero.
 */
package com.oplus.unified.summary.sdk.mindmap

import com.oplus.unified.summary.sdk.common.BaseSummaryRequest

class MindMapTraceRequest(
    val fileId: String,
    val leafs: List<List<String>>,
    sessionId: String,
    timeout: Long,
    params: Map<String, Any>?,
) : BaseSummaryRequest(
    "", sessionId, timeout,
    null, null,
    0,
    null, null, null,
    null, null,
    null, null,
    null,
    false, false, params
)
