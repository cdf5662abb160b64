/*
 * Describes one theme by numeric code, display name, icon and prompt.
 */
package com.oplus.ai.sdk.multimodal.result

data class Theme(
    var themeCode: Int,
    var themeName: String,
    var themeIcon: String,
    var themePrompt: String,
)
