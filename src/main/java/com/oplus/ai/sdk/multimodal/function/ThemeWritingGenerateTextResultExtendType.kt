/*
 * Subclasses Gson TypeToken to keep Map<String, Any> available at runtime.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.reflect.TypeToken

internal open class ThemeWritingGenerateTextResultExtendType :
    TypeToken<Map<String, Any>>()
