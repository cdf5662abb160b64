/*
 * Answers screen and window questions: the navigation bar height from the framework dimension, an
 * overlay window context on the default display, and whether the device is in split screen, a
 * tablet or in folding mode. Vendor calls are wrapped so that failures are logged and reported as
 * false. The tablet answer is cached after the first successful read.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logDebug
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logError
import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.view.Display
import android.view.WindowManager
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.splitscreen.OplusSplitScreenManager

object ScreenUtils {
    private const val TAG = "ScreenUtils"

    /**
     * Stays null until the feature lookup succeeds, so a failed lookup is tried again on the next
     * call.
     */
    private var tabletCache : Boolean? = null

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        var height = 0
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimension is missing, which leaves the height at 0.
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId)
        }
        logDebug(TAG, "getNavigationBarHeight: height $height")
        return height
    }

    @JvmStatic
    fun getWindowContext(ctx: Context): Context {
        // An Activity already has its own window, so it is returned unchanged.
        if (ctx is Activity) return ctx
        // 获取目标 displayId 的真实 DisplayContext
        val targetDisplayId: Int = Display.DEFAULT_DISPLAY
        val displayManager = ctx.getSystemService(DisplayManager::class.java)
        // The !! throws if the DisplayManager service is unavailable.
        val targetDisplay = displayManager!!.getDisplay(targetDisplayId)
        val dispCtx = ctx.createDisplayContext(targetDisplay)

        // 直接为 TYPE_APPLICATION_OVERLAY 创建 WindowContext
        return dispCtx.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)

    }


    @JvmStatic
    fun isInSplitScreenMode() : Boolean{
        var result = false
        try {
            result = OplusSplitScreenManager.getInstance().isInSplitScreenMode
            logDebug(TAG, "isInSplitScreenMode: $result")
        } catch (e: Exception){
            logError(TAG, "isInSplitScreenMode error $e")
        }
        return result
    }

    @JvmStatic
    fun isPhoneScreen(context :Context) : Boolean{
        // A phone screen means neither a tablet nor folding mode on; for example, a tablet always
        // yields false here.
        return (!isTabletDevice(context)) && (!isFoldingModeOn(context))
    }

    @JvmStatic
    fun isTabletDevice(context: Context): Boolean {
        tabletCache?.let { return it }

        runCatching {
            tabletCache = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet")
        }.onFailure {
            logError(TAG, "read isTableScreenDevice error=$it")
        }
        return tabletCache ?: false
    }

    @JvmStatic
    fun isFoldingModeOn(context: Context): Boolean {
        val value = Settings.Global.getInt(context.contentResolver, "oplus_system_folding_mode", 0)
        return value == 1
    }

}
