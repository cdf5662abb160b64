/*
 * Adds delivery of a PPT category result to the shared error callback.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.result.GeneratePPTCategoryResult

public interface GetPPTCategoryCallback: Callback{
    public fun onSuccess(requestId: String,result: GeneratePPTCategoryResult)
}
