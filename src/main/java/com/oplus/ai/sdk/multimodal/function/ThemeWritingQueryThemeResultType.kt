package com.oplus.ai.sdk.multimodal.function

import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.result.ThemeWritingQueryThemeResult

/**
 * 写作主题查询结果类型
 */
internal class ThemeWritingQueryThemeResultType :
    TypeToken<ThemeWritingQueryThemeResult>()
