/*
 * Makes a window's status and navigation bars transparent. It sets the layout flags according to
 * whether gesture navigation is on, and the light-bar flags according to night mode.
 * isGestureNavigation reads the secure setting through the application context.
 */
package com.coloros.accessibilityassistant.utils

import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.garberex.appcompat.darkmode.COUIDarkModeUtil

object SystemBarUtils {

    fun applyTransparentSystemBars(window: Window) {
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 沉浸导航栏+状态栏
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Without gesture navigation the HIDE_NAVIGATION, STABLE and IMMERSIVE_STICKY bits set
        // above are cleared again, leaving only LAYOUT_FULLSCREEN, so content extends under the
        // status bar alone.
        if (!isGestureNavigation()) {
            // 非手势导航时，布局不延伸到导航栏下方
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv() and View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv() and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        }

        // Both branches combine with the value built above, so they must run after it; assigning a
        // fresh value there would wipe the layout flags.
        if (COUIDarkModeUtil.isNightMode(window.context)) {
            // 深色模式下，清除导航栏/状态栏的浅色标志
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv() and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            // 浅色模式下，设置导航栏/状态栏的浅色标志
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Turns off the contrast scrim, which could otherwise stop the navigation bar from
        // appearing transparent.
        window.isNavigationBarContrastEnforced = false
        // 设置沉浸导航与状态栏背景色：透明
        window.navigationBarColor = Color.TRANSPARENT
        window.statusBarColor = Color.TRANSPARENT
    }




    /**
     * 判断当前是否为全面屏手势导航模式
     * 通过系统设置 "navigation_mode" 判断
     */
    fun isGestureNavigation(): Boolean {
        // A missing setting reads as 0 and so counts as non-gesture navigation.
        val mode = Settings.Secure.getInt(
            AccessibilityApplication.sContext.contentResolver,
            "navigation_mode", 0
        )
        return mode == 2  // "2" 对应全面屏手势导航模式
    }
}
