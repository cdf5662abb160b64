/*
 * Applies a theme code to the theme bar and to the theme name and icon. Code 1000 shows the bar
 * and selects the summary button that matches themeData.type, while any other nonzero code hides
 * the bar. The name and icon come from themeData's supported themes when that list exists.
 * Otherwise they come from loadThemeInfo run on the IO dispatcher. Any error is logged and not
 * rethrown.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.view.View
import app.share.ThemeBarInfo
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.summary.utils.Base64ImageLoader
import com.coloros.accessibilityassistant.aikit.subkit.summary.R as SummaryR
import com.coloros.accessibilityassistant.common.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ThemeBarUpdateCoroutine(
    themeCode: Long?,
    viewModel: SummaryKitView,
    themeData: ThemeBarInfo
) {
    // Null and 0 return before anything changes, including the bar's visibility.
    if (themeCode == null || themeCode == 0L) return

    try {
        if (themeCode != 1000L) {
            viewModel.getThemeBar().visibility = View.GONE
        } else {
            LogUtils.d("SummaryKitView", "updateThemeBar: default themeCode")
            viewModel.getThemeBar().visibility = View.VISIBLE
            // Type 2 selects the detail button. Type 0 and every other type select the simple
            // button, so type 1, for example, selects simple.
            when (themeData.type) {
                2 -> {
                    viewModel.binding.detailSummaryButton.isSelected = true
                    viewModel.binding.simpleSummaryButton.isSelected = false
                }
                0 -> {
                    viewModel.binding.detailSummaryButton.isSelected = false
                    viewModel.binding.simpleSummaryButton.isSelected = true
                }
                else -> {
                    viewModel.binding.detailSummaryButton.isSelected = false
                    viewModel.binding.simpleSummaryButton.isSelected = true
                }
            }
        }
        val supportThemes = themeData.info?.supportThemes
        if (supportThemes != null) {
            LogUtils.d("SummaryKitView", "supportThemes is not null")
            supportThemes.forEach {
                // Every entry whose code matches is applied, so with duplicate codes the last
                // match sets the name and icon.
                if (themeCode == it.themeCode) {
                    LogUtils.d("SummaryKitView", "themeCode: default themeCode")
                    viewModel.binding.themeName.text = it.getTitleByLanguage(viewModel.defaultTitle)
                    viewModel.alignThemeNameDelegate()

                    // Night mode picks which thumbnail is used, and the loader is passed the
                    // result even when it is null.
                    val icon: String? = it.getThumbnail(viewModel.isNightMode())
                    Base64ImageLoader.loadBase64Image(icon, viewModel.binding.themeIcon)
                }
            }
        } else {
            LogUtils.d("SummaryKitView", "supportThemes is null")

            // Background load theme data
            val (currentThemeName, iconDark, iconLight) = withContext(Dispatchers.IO) {
                viewModel.loadThemeInfo(themeCode)
            }

            LogUtils.d("SummaryKitView", "currentThemeInfo themeCode = $themeCode")
            // A null or empty name falls back to the standard template string.
            val safeThemeName = currentThemeName.takeIf { !it.isNullOrEmpty() }
                ?: viewModel.context.getString(R.string.summary_template_standard)

            LogUtils.d("SummaryKitView", "currentThemeInfo themeName = $safeThemeName")
            viewModel.binding.themeName.text = safeThemeName
            viewModel.alignThemeNameDelegate()

            // The common drawable is used only when both icons are null or empty. If just the
            // variant for the current mode is missing, that null or empty value still goes to the
            // loader.
            if (iconDark.isNullOrEmpty() && iconLight.isNullOrEmpty()) {
                viewModel.binding.themeIcon.setImageResource(SummaryR.drawable.theme_type_common)
            } else {
                val icon = if (viewModel.isNightMode()) {
                    iconDark
                } else {
                    iconLight
                }
                Base64ImageLoader.loadBase64Image(icon, viewModel.binding.themeIcon)
            }
        }
    } catch (e: Throwable) {
        LogUtils.e("SummaryKitView", "updateThemeBar: error$e")
    }
}
