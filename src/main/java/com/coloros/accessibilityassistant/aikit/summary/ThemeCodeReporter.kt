package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil

/**
 * Tracks by English title, else the current code; a null current code is tracked as "null".
 */
internal suspend fun SummaryKitView.reportThemeCode(themeCode: Long, currentThemeCode: Long?) {
    val themeTitle = viewModel?.getThemeInfo(themeCode)?.convertToSupportTheme()?.getTitleByLanguage("en")

    TrackPanelUtil.trackPanelClick(
        viewModel?.getSceneId(),
        themeTitle ?: currentThemeCode.toString()
    )
    // The export result is reset before the summary of the new theme is shown.
    viewModel?.exportResultLiveData?.postValue(null)
    viewModel?.retrySummaryNeedCheckCache(themeCode, null)
}
