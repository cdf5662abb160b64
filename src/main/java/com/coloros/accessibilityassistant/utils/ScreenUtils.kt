/*
 * Gives display sizes, window and split-screen information, and cached device-feature checks used
 * for subtitle placement. The split-screen methods all go through getSplitModeInfo, which asks
 * SplitScreenHelper for a ThreePackageInfo holding up to three package names, a map of their rects
 * and a PocketStudio flag. getActiveSplitSubtitlePos combines that with the packages
 * VoipScenesManager reports as active in audio to pick a subtitle slot. The feature checks query
 * OplusFeatureConfigManager once and keep the answer in nullable Boolean fields, and the
 * fold-related checks delegate to FoldModeUtils.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.OplusWindowInfo
import android.view.OplusWindowManager
import android.view.WindowManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.oplus.content.OplusFeatureConfigManager

object ScreenUtils {

    /**
     * null means not yet known; a lookup that throws leaves the field null, so the query is
     * retried on the next call.
     */
    private var tabletCache: Boolean? = null
    private var foldRemapDisabledCache: Boolean? = null
    private var fluidCache: Boolean? = null

    /**
     * 获取当前设备上所有可见的窗口信息
     *
     * @return 当前所有可见的窗口信息
     */
    @JvmStatic
    fun getAllVisibleWindows(): MutableList<OplusWindowInfo?>? {
        // A Throwable from the window service yields null rather than an empty list, so callers
        // must handle both.
        val oplusWindowManager = OplusWindowManager()
        return try {
            oplusWindowManager.allVisibleWindowInfo
        } catch (e: Throwable) {
            AppLog.errorThrowable("ScreenUtils", "getAllWindowInfo error:", e)
            null
        }
    }

    /**
     * 获取分屏模式下另一个应用窗口的包名和矩形区域
     *
     * @param infos 可见窗口信息
     */
    @JvmStatic
    fun getAnotherPackageInSplitModeRect(infos: MutableList<OplusWindowInfo?>?): Pair<String, Rect?> {
        AppLog.debug("ScreenUtils", "getAnotherPackageInSplitModeRect")
        val threePackageInfo = getSplitModeInfo(infos)
        // A PocketStudio layout with more than two rects has no single partner window, so an empty
        // package and a null rect are returned.
        if (threePackageInfo.isPocketStudio && threePackageInfo.rect.size > 2) {
            return Pair<String, Rect?>("", null)
        }
        // When the fixed package name is one of the two split packages, the other package and its
        // rect from the map are returned; e.g. first = that name and second = B gives (B,
        // rect[B]). If it is neither, the result is ("", null).
        if ("com.coloros.accessibilityassistant" == threePackageInfo.firstPackage) {
            return Pair(threePackageInfo.secondPackage, threePackageInfo.rect[threePackageInfo.secondPackage] as Rect?)
        } else if ("com.coloros.accessibilityassistant" == threePackageInfo.secondPackage) {
            return Pair(threePackageInfo.firstPackage, threePackageInfo.rect[threePackageInfo.firstPackage] as Rect?)
        }
        return Pair<String, Rect?>("", null)
    }

    /**
     * 获取屏幕的实际高度，包含状态栏
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int {
        // A null context returns 0 instead of a height.
        if (context == null) {
            return 0
        }
        val displayMetrics = DisplayMetrics()
        val display = getWindowManager(context).defaultDisplay
        // getRealMetrics measures the full display including the system bars, unlike the
        // app-visible area.
        display.getRealMetrics(displayMetrics)
        AppLog.debug("ScreenUtils", "getScreenHeight:" + displayMetrics.heightPixels)
        return displayMetrics.heightPixels
    }

    /**
     * 获取屏幕的实际宽度，包含状态栏
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val display = getWindowManager(context).defaultDisplay
        display.getRealMetrics(displayMetrics)
        AppLog.debug("ScreenUtils", "getScreenWidth:" + displayMetrics.widthPixels)
        return displayMetrics.widthPixels
    }

    /**
     * 获取分屏模式下的包名和矩形信息
     *
     * @return 分屏模式下的包名和矩形信息
     */
    @JvmStatic
    fun getSplitModeInfo(infos: MutableList<OplusWindowInfo?>? = null): ThreePackageInfo {
        // With the default null, SplitScreenHelper receives no window list.
        return SplitScreenHelper.getSplitScreenPackages(AccessibilityApplication.sContext, infos)
    }

    /**
     * 获取分屏模式下做半屏字幕的位置
     *
     * @return 字幕位置：0、1，PocketStudio 分屏下可能为 2
     */
    @JvmStatic
    fun getActiveSplitSubtitlePos(): Int {
        val threePackageInfo = getSplitModeInfo()
        // PocketStudio branch: it returns 0 only when the third package is active in audio while
        // the first or the second is not. For example, with first A, second B, third C and active
        // [C], it returns 0. In every other case, including an empty active list, it returns 2.
        if (threePackageInfo.isPocketStudio && threePackageInfo.rect.size > 2) {
            if (!threePackageInfo.firstPackage.isEmpty() && !threePackageInfo.secondPackage.isEmpty()) {
                val activePackages = VoipScenesManager.getActiveAppsByPid(VoipScenesManager.getAudioManager())
                if (activePackages.isNotEmpty()) {
                    val packageNameList = ArrayList<String?>()
                    for (info in activePackages) {
                        // Entries with a null or empty package name are dropped before the
                        // contains checks.
                        if (!info.packageName.isNullOrEmpty()) {
                            packageNameList.add(info.packageName)
                        }
                    }
                    val thirdActive =
                        (!packageNameList.contains(threePackageInfo.firstPackage) && packageNameList.contains(threePackageInfo.thirdPackage)) ||
                                (!packageNameList.contains(threePackageInfo.secondPackage) && packageNameList.contains(threePackageInfo.thirdPackage))
                    if (thirdActive) {
                        AppLog.debug("ScreenUtils", "isPocketStudio activeSplitSubtitlePos:" + 1)
                        return 0
                    }
                }
            }
            AppLog.debug("ScreenUtils", "isPocketStudio activeSplitSubtitlePos:" + 2)
            return 2
        }

        // Normal split branch: slot 0 is chosen only when the second package is active in audio
        // and the first is not. For example, with A and B and active [B], it returns 0. Active [A,
        // B], active [A] or no active apps all fall through to 1.
        if (!threePackageInfo.firstPackage.isEmpty() && !threePackageInfo.secondPackage.isEmpty()) {
            val activePackages = VoipScenesManager.getActiveAppsByPid(VoipScenesManager.getAudioManager())
            if (activePackages.isNotEmpty()) {
                val packageNameList = ArrayList<String?>()
                for (info in activePackages) {
                    if (!info.packageName.isNullOrEmpty()) {
                        packageNameList.add(info.packageName)
                    }
                }
                if (!packageNameList.contains(threePackageInfo.firstPackage) && packageNameList.contains(threePackageInfo.secondPackage)) {
                    AppLog.debug("ScreenUtils", "activeSplitSubtitlePos:" + 0)
                    return 0
                }
            }
        }
        AppLog.debug("ScreenUtils", "activeSplitSubtitlePos:" + 1)
        return 1
    }

    @JvmStatic
    private fun getWindowManager(context: Context): WindowManager {
        return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * 是否支持 oplus.software.support_fluid_entry 特性，结果会被缓存
     */
    @JvmStatic
    fun isFluidFeature(): Boolean {
        // The feature query runs until it succeeds once, then the cached value is reused; if it
        // fails, the result is false for that call.
        if (fluidCache == null) {
            try {
                fluidCache =
                    OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.support_fluid_entry")
            } catch (e: Throwable) {
                AppLog.error("ScreenUtils", "isFluidFeature(),error")
            }
        }
        AppLog.debug("ScreenUtils", "isFluidFeature()," + fluidCache)
        return fluidCache ?: false
    }

    /**
     * 判断是否是横幅/折叠屏设备
     */
    @JvmStatic
    fun isFeatureSupported(): Boolean {
        return FoldModeUtils.isFoldScreen()
    }

    /**
     * 判断是否是平板设备
     */
    @JvmStatic
    fun isTabletDevice(context: Context = AccessibilityApplication.sContext): Boolean {
        return isTablet(context)
    }

    @JvmStatic
    fun isQingTingDevice(): Boolean {
        // This uses the same caching as isFluidFeature, with its own field for the fold remap
        // display flag.
        if (foldRemapDisabledCache == null) {
            try {
                foldRemapDisabledCache =
                    OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled")
            } catch (e: Throwable) {
                AppLog.error("ScreenUtils", "isQingTingDevice(),error")
            }
        }
        AppLog.debug("ScreenUtils", "isQingTingDevice()," + foldRemapDisabledCache)
        return foldRemapDisabledCache ?: false
    }

    @JvmStatic
    private fun isTablet(context: Context): Boolean {
        // The context argument plays no part in the lookup; the result comes from the cached
        // feature flag.
        if (tabletCache == null) {
            try {
                tabletCache =
                    OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet")
            } catch (e: Throwable) {
                AppLog.error("ScreenUtils", "isTablet(),error")
            }
        }
        AppLog.debug("ScreenUtils", "isTablet()," + tabletCache)
        return tabletCache ?: false
    }

    /**
     * 判断折叠屏相关功能是否生效
     */
    @JvmStatic
    fun isFoldFeatureReady(): Boolean {
        // Both conditions must hold: the device has a fold screen and is currently unfolded.
        return FoldModeUtils.isFoldScreen() && FoldModeUtils.isUnfolded
    }
}
