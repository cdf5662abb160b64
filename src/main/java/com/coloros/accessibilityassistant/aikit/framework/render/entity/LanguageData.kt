/*
 * Bundles one language's settings into an immutable value, and @Keep stops code shrinkers from
 * renaming or removing its fields.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class LanguageData(val languageCode: String, // 多语言code
                        val isRTL: Boolean, // 是否是RTL
                        val languageSource: LanguageSource, // 多语言资源
                        val isExport: Boolean) // 是否对外
