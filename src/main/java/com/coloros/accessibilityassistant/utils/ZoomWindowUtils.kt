/*
 * Two window queries: one maps the default display's rotation to a portrait or landscape
 * orientation constant. The other checks whether the calling app's package is the one currently
 * shown in the zoom window.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import com.oplus.zoomwindow.OplusZoomWindowManager

object ZoomWindowUtils {
    /**
     * 根据屏幕旋转获取屏幕方向
     */
    fun getDisplayRotation(mContext: Context):Int{
        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = wm.defaultDisplay.rotation
        // Rotation values 0 and 2 (0° and 180°) map to portrait; 1 and 3 map to landscape.
        return if (rotation == 0 || rotation == 2) {
            Configuration.ORIENTATION_PORTRAIT
        } else {
            Configuration.ORIENTATION_LANDSCAPE
        }
    }

    /**
     * 判断是否当前zoomwindow应用
     */
    fun isCurrentZoomWindowPackage(mContext: Context) : Boolean{
        var isCurrentZoomWindowPackage = false
        // Returns false when zoom window mode is unsupported or no zoom window is shown; the
        // package is compared only when a window is shown.
        if (OplusZoomWindowManager.getInstance().isSupportZoomWindowMode()) {
            val currentZoomWindowState = OplusZoomWindowManager.getInstance().currentZoomWindowState
            // 判断zoomwindow是否正在显示
            if (currentZoomWindowState.windowShown) {
                // 然后再判断当前包名是否是zoomwindow的应用包名
                isCurrentZoomWindowPackage = (mContext.packageName == currentZoomWindowState.zoomPkg)
            }
        }

        return isCurrentZoomWindowPackage
    }

}
