/*
 * Tracks whether a fold-screen device is folded or unfolded. On load, the state comes from the
 * global folding-mode setting and the current pixel size is recorded. After that,
 * onConfigurationChanged recomputes the state from the screen size in dp, but only when the width
 * changes by more than a rotation would. The fold-feature lookup is cached, and isFoldScreen
 * combines it with the device check that the state decisions and the observer registration go
 * through.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.content.res.Configuration
import android.database.ContentObserver
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.oplus.content.OplusFeatureConfigManager

object FoldModeUtils {
    enum class FoldState { FOLD, UNFOLD }

    /**
     * Stays null until a lookup succeeds, so a failed lookup is tried again on the next call.
     */
    private var foldFeature: Boolean? = null
    private var foldState: FoldState = FoldState.FOLD

    @JvmStatic
    fun getFoldState(): FoldState = foldState
    /**
     * Last pixel size seen, set in init and on every onConfigurationChanged call. It is compared
     * with the new size to tell a real resize from a rotation.
     */
    private var screenWidth: Int
    private var screenHeight: Int

    @JvmStatic
    fun onConfigurationChanged(context: Context, configuration: Configuration) {
        AppLog.debug("FoldModeUtils", "calculateStatus.sIsFoldScreen " + isFoldScreen())
        val currentWidth = ScreenUtils.getScreenWidth(context)
        val currentHeight = ScreenUtils.getScreenHeight(context)
        AppLog.debug("FoldModeUtils", "calculateStatus lastScreenWidth $screenWidth - screenWidth $currentWidth")
        AppLog.debug("FoldModeUtils", "calculateStatus mLastScreenHeight $screenHeight -screenHeight $currentHeight")
        // Recomputing is skipped when the width is unchanged, or when width and height have only
        // swapped, as when 1080x2400 becomes 2400x1080. Both cases fall through to just storing
        // the new size.
        if (currentWidth != screenWidth && (currentWidth != screenHeight || currentHeight != screenWidth)) {
            val widthDp = DisplayUtils.pxToDp(currentWidth, SurfaceConfigurationUtil.getDefaultDisplayDensity())
            val heightDp = DisplayUtils.pxToDp(currentHeight, SurfaceConfigurationUtil.getDefaultDisplayDensity())
            AppLog.debug("FoldModeUtils", "calculateStatus screenWidthDp $widthDp")
            AppLog.debug("FoldModeUtils", "calculateStatus screenHeightDp $heightDp")
            screenHeight = currentHeight
            screenWidth = currentWidth
            // a fold screen at least 480dp along the current orientation counts as unfolded
            when (configuration.orientation) {
                // Orientation 1 is portrait, where the width in dp is checked; 2 is landscape,
                // where the height is checked.
                1 -> {
                    foldState = if (isFoldScreen() && widthDp >= 480.0f) {
                        FoldState.UNFOLD
                    } else {
                        FoldState.FOLD
                    }
                }
                2 -> {
                    foldState = if (isFoldScreen() && heightDp >= 480.0f) {
                        FoldState.UNFOLD
                    } else {
                        FoldState.FOLD
                    }
                }
                else -> {
                    // Any other orientation value resets the state to FOLD.
                    AppLog.debug("FoldModeUtils", "undefined orientation Status unknown !!! ")
                    foldState = FoldState.FOLD
                }
            }
            AppLog.debug("FoldModeUtils", "calculateStatus FoldState last:$foldState")
            return
        }
        screenHeight = currentHeight
        screenWidth = currentWidth
        AppLog.debug("FoldModeUtils", "return calculateStatus FoldState:$foldState")
    }

    @JvmStatic
    fun isFoldScreen(): Boolean {
        // Devices for which ScreenUtils.isQingTingDevice() is true never count as fold screens,
        // even with the fold feature.
        return isFoldFeature(AccessibilityApplication.sContext) and !ScreenUtils.isQingTingDevice()
    }

    @JvmStatic
    fun isFoldFeature(context: Context): Boolean {
        if (foldFeature == null) {
            try {
                foldFeature = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold")
            } catch (th: Throwable) {
                AppLog.error("FoldModeUtils", "isFoldFeature(),error")
            }
        }
        AppLog.debug("FoldModeUtils", "isFoldFeature()," + foldFeature)
        return foldFeature ?: false
    }

    private fun isUnfoldModeEnabled(): Boolean {
        // A value of 1 means unfolded, and a missing setting reads as 0, which means folded.
        return Settings.Global.getInt(AccessibilityApplication.sContext.contentResolver, "oplus_system_folding_mode", 0) == 1
    }

    @JvmStatic
    val isUnfolded: Boolean
        get() = foldState == FoldState.UNFOLD

    @JvmStatic
    fun registerFoldModeObserver(context: Context, observer: ContentObserver) {
        // Non-fold devices get no observer at all, so a caller there gets no callback. Changes
        // under descendant URIs are not observed.
        if (!isFoldScreen()) {
            return
        }
        context.contentResolver.registerContentObserver(Settings.Global.getUriFor("oplus_system_folding_mode"), false, observer)
    }

    /**
     * Runs after the property initializers above, so the FOLD default is replaced by the setting
     * here. The two screen sizes, which have no initializer, also get their first values here.
     */
    init {
        foldState = if (isUnfoldModeEnabled()) FoldState.UNFOLD else FoldState.FOLD
        val applicationContext = AccessibilityApplication.sContext
        screenWidth = ScreenUtils.getScreenWidth(applicationContext)
        screenHeight = ScreenUtils.getScreenHeight(applicationContext)
    }
}
