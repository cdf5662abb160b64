/*
 * Adds delivery of a recommended-PPT result to the shared request-id error callback.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.result.GeneratePPTRecommendedResult

public interface GetPPTRecommendedCallback: Callback{
    public fun onSuccess(requestId: String, result: GeneratePPTRecommendedResult)
}
