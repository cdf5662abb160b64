package com.oplus.ai.sdk.multimodal.function

import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.result.ThemeWritingQueryPromptResult

/**
 * 提示词查询结果类型
 */
internal class ThemeWritingQueryPromptResultType :
    TypeToken<ThemeWritingQueryPromptResult>()
