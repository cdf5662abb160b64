package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil

/**
 * Tracks by English title, else the current code; a null current code is tracked as "null".
 */
private suspend fun SummaryKitView.reportThemeCode(themeCode: Long, currentThemeCode: Long?) {
    val themeTitle = viewModel?.getThemeInfo(themeCode)?.convertToSupportTheme()?.getTitleByLanguage("en")

    TrackPanelUtil.trackPanelClick(
        viewModel?.getSceneId(),
        themeTitle ?: currentThemeCode.toString()
    )
    // The save result is reset before the new theme code is set.
    viewModel?.setSaveResult(0)
    viewModel?.setThemeCode(themeCode)
}
