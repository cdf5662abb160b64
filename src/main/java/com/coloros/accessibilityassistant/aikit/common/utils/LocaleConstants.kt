/*
 * Gathers ten fixed Locale values, each pairing a language with a region, built once when the
 * object loads and exposed through @JvmField as plain static fields, so Java callers read them
 * without getters.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import java.util.Locale

object LocaleConstants {
    // 简体中文
    @JvmField
    val simplifiedChinese: Locale = Locale.SIMPLIFIED_CHINESE
    // 繁体中文
    @JvmField
    val traditionalChinese: Locale = Locale("zh", "TW")
    // 英国英语
    @JvmField
    val ukEnglish: Locale = Locale.UK
    // 印地语
    @JvmField
    val hindi: Locale = Locale("hi", "IN")
    // 墨西哥西班牙语（拉美西班牙语）
    @JvmField
    val spanishMexico: Locale = Locale("es", "MX")
    // 印度尼西亚
    @JvmField
    val indonesian: Locale = Locale("id", "ID")
    // 泰国
    @JvmField
    val thai: Locale = Locale("th", "TH")
    // 马来西亚
    @JvmField
    val malay: Locale = Locale("ms", "MY")
    // 菲律宾
    @JvmField
    val filipino: Locale = Locale("fil", "PH")
    // 越南
    @JvmField
    val vietnamese: Locale = Locale("vi", "VN")
}
