/*
 * Adds delivery of a PPT template result to the shared error callback.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.result.GeneratePPTTemplateResult

public interface GetPPTTemplateCallback :Callback {
    public fun onSuccess(requestId: String, result: GeneratePPTTemplateResult)
}
