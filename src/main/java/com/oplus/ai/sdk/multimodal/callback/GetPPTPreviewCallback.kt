/*
 * Adds delivery of a PPT preview result to the shared error callback.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.result.GeneratePPTPreviewResult

public interface GetPPTPreviewCallback : Callback{
    public fun onSuccess(requestId: String, result: GeneratePPTPreviewResult)
}
