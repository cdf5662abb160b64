/*
 * Fixes LlmStreamContent as the target type of a Gson TypeToken subclass.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.model.LlmStreamContent

internal open class ThemeWritingGenerateTextResultContentType :
    TypeToken<LlmStreamContent>()
