/*
 * Captures the generic Map<String, Any> type for Gson through subclassing TypeToken.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.reflect.TypeToken

internal open class ThemeWritingGenerateTextResultMapType :
    TypeToken<Map<String, Any>>()
