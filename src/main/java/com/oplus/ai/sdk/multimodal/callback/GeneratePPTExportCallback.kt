/*
 * Adds delivery of an export result to the shared request-id error callback.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.result.GeneratePPTExportResult

public interface GeneratePPTExportCallback : Callback{
    public fun onSuccess(requestId: String, result : GeneratePPTExportResult)
}
