/*
 * Looks up a theme by code and returns its title, dark icon and icon as a Triple; a null view
 * model or theme makes all three null.
 */
package com.coloros.accessibilityassistant.aikit.summary

internal suspend fun SummaryKitView.loadThemeInfo(themeCode: Long): Triple<String?, String?, String?> {
    val themeInfo = viewModel?.getThemeInfo(themeCode)
    val supportTheme = themeInfo?.convertToSupportTheme()
    val sceneTitle = supportTheme?.getTitleByLanguage(defaultTitle)
    val intentIconDark = themeInfo?.themeIconDark
    val intentIcon = themeInfo?.themeIcon

    return Triple(sceneTitle, intentIconDark, intentIcon)
}
