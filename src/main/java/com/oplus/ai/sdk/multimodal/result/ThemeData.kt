/*
 * Groups a theme list with the language and version strings that come with it.
 */
package com.oplus.ai.sdk.multimodal.result

data class ThemeData(
    var language: String,
    var version: String,
    var themes: List<Theme>,
)
