/*
 * Captures the display as a hardware-backed bitmap, optionally limited to one split-screen app or
 * the top half of the screen, and can write a bitmap to a JPEG file in the app's files directory.
 * takeHalfScreenShot walks every visible window once and collects three things: layers to hide,
 * the bounds and task ids of the split-screen package, and whether a hover-mode window belongs to
 * the top activity. It then turns these into screenshot options and asks the window manager for
 * the image. captureScreen wraps that call and shows a message when a secure window blocked it.
 * saveScreenshotToFile stores a bitmap through saveBitmap and then recycles it.
 */
package com.coloros.accessibilityassistant.utils

import android.app.WindowConfiguration
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.Rect
import android.view.OplusWindowManager
import android.view.SurfaceControl
import android.view.WindowManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.oplus.app.OplusScreenShotOptions
import com.oplus.app.OplusScreenShotResult
import com.oplus.app.OplusWindowInfo
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 半截截屏工具类
 */
object HalfScreenshotManager {
    private const val TAG: String = "NodeScreenShotManager"

    /**
     * 悬停界面所在窗口的windowingMode
     */
    private const val WINDOWING_MODE_HOVER = 115

    private val windowManager: OplusWindowManager = OplusWindowManager()

    /**
     * Input-method windows are matched by window name, and the three bar types by window type;
     * callers only act on this when a split-screen package exists.
     */
    private fun isExcludedWindow(windowInfo: OplusWindowInfo): Boolean {
        return windowInfo.windowName == "InputMethod"
                || windowInfo.type == WindowManager.LayoutParams.TYPE_STATUS_BAR
                || windowInfo.type == WindowManager.LayoutParams.TYPE_NAVIGATION_BAR
                || windowInfo.type == WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL
    }

    /**
     * Returns (isSecure, bitmap): the first part is true only when a FLAG_SECURE window stops the
     * scan early, with no bitmap, and any thrown exception gives (false, null). The passed Rect
     * may be changed in place.
     */
    private fun takeHalfScreenShot(mSourceCrop: Rect): Pair<Boolean, Bitmap?> {
        kotlin.runCatching {
            //获取所有窗口信息
            val windowInfoArrayList = windowManager.allVisibleWindowInfo
            //截屏参数
            val options = OplusScreenShotOptions()
            //需要排除的图层
            val excludeLayer = ArrayList<SurfaceControl>()
            // The first part of the pair is the other split-screen package, and an empty value
            // means no split; the second part is an optional Rect used as that package's crop.
            val splitPackage = ScreenUtils.getAnotherPackageInSplitModeRect(windowInfoArrayList)
            //截屏显示的图层
            val showLayer = HashMap<String, Rect>()
            //需要显示的task
            val showTask = ArrayList<Int>()
            //是否含有小窗口
            var hasDraggingUi = false
            val topActivityPackageName = VoipScenesManager.getTopActivityPackageName() ?: ""
            windowInfoArrayList.forEach forEach@{ windowInfo ->
                val windowingMode = windowInfo.windowingMode
                val activityInfo = windowInfo.componentName
                val isContainsSecure =
                    (windowInfo.windowAttributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
                // A single secure window aborts the whole capture, even after earlier windows have
                // been collected.
                if (isContainsSecure) {
                    AppLog.info(TAG, "halfScreenShot(), exclude containsSecure")
                    return Pair(true, null)
                }
                val splitModePackage = splitPackage.first
                val splitModeRect = splitPackage.second
                if (windowInfo.windowName.startsWith("ScreenDecorOverlay")
                    || windowInfo.windowName.contains("SeedlingCard", ignoreCase = true)
                ) {
                    AppLog.info(TAG, "halfScreenShot(), exclude ScreenDecorOverlay")
                    excludeLayer.add(windowInfo.mSurfaceControl)
                    return@forEach
                }
                val isExcludeLayer = isExcludedWindow(windowInfo)
                // System bars are hidden only in split mode; in a normal capture they stay in the
                // image.
                if (isExcludeLayer && splitModePackage.isNotEmpty()) {
                    AppLog.info(TAG, "halfScreenShot(), exclude navigation statusbar floatbar")
                    excludeLayer.add(windowInfo.mSurfaceControl)
                    return@forEach
                }
                // Windows owned by this app that have no component name are left out of the image.
                if (windowInfo.packageName == "com.coloros.accessibilityassistant" && activityInfo == null) {
                    AppLog.info(TAG, "halfScreenShot(), exclude subtitle")
                    excludeLayer.add(windowInfo.mSurfaceControl)
                    return@forEach
                }
                // The first matching window of the split package fixes its crop, using the split
                // Rect if one was given and otherwise the window frame. Every matching window
                // still adds its task id, so the same id can be listed more than once.
                if ((windowingMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
                            || (activityInfo != null && splitModePackage.isNotEmpty()))
                    && windowInfo.packageName == splitModePackage
                ) {
                    if (!showLayer.containsKey(windowInfo.packageName)) {
                        showLayer[windowInfo.packageName] = splitModeRect ?: windowInfo.mFrame
                    }
                    showTask.add(windowInfo.taskId)
                    AppLog.info(TAG, "halfScreenShot(), contains split")
                } else if (windowingMode == WINDOWING_MODE_HOVER && activityInfo?.packageName == topActivityPackageName) {
                    AppLog.info(TAG, "halfScreenShot(), contains hover ui")
                    hasDraggingUi = true
                }
            }
            //获取排除图层截屏信息
            if (hasDraggingUi) {
                // This halves the caller's own Rect, for example bottom 2400 becomes 1200, so that
                // only the top half above the hover window is captured.
                mSourceCrop.bottom /= 2
                options.mSourceCrop = mSourceCrop
            } else {
                options.mSourceCrop = mSourceCrop
            }
            options.mFullDisplay = true
            if (excludeLayer.isNotEmpty()) {
                options.mExcludeLayers = arrayOfNulls(excludeLayer.size)
                excludeLayer.forEachIndexed { index, surfaceControl ->
                    options.mExcludeLayers[index] = surfaceControl
                }
            }
            //设置截屏显示图层信息
            if (showLayer.isNotEmpty()) {
                //分屏模式下，只截取分屏图层
                val showLayers = showLayer.values
                // showLayer only ever holds the split package, so its one value is clamped to the
                // display crop. For example, (-10, 0, 1200, 2500) against right 1080 and bottom
                // 2400 becomes (0, 0, 1080, 2400). This clamping changes the stored Rect itself,
                // which may be the split Rect.
                val lastContainsPackageName = showLayers.last()
                lastContainsPackageName.left = 0.coerceAtLeast(lastContainsPackageName.left)
                lastContainsPackageName.top = 0.coerceAtLeast(lastContainsPackageName.top)
                lastContainsPackageName.right = mSourceCrop.right.coerceAtMost(lastContainsPackageName.right)
                lastContainsPackageName.bottom = mSourceCrop.bottom.coerceAtMost(lastContainsPackageName.bottom)
                options.mSourceCrop = lastContainsPackageName
                if (showTask.isNotEmpty()) {
                    options.mTasks = IntArray(showTask.size)
                    showTask.forEachIndexed { index, taskId ->
                        options.mTasks[index] = taskId
                    }
                }
            }
            // Recorded before getScreenshot runs, so it keeps the crop from this attempt even if
            // the capture then throws.
            lastSourceCrop = options.mSourceCrop
            val screenShotResult: OplusScreenShotResult =
                windowManager.getScreenshot(options)

            return Pair(
                false,
                Bitmap.wrapHardwareBuffer(
                    screenShotResult.mHardwareBuffer,
                    ColorSpace.get(ColorSpace.Named.SRGB)
                )
            )
        }.onFailure {
            // Sdk如果不支持会话进来，直接忽略
            AppLog.error(TAG, "halfScreenShot(), failed not support ${it.message}")
            return Pair(false, null)
        }
        return Pair(false, null)
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and closes the stream on both the success and
     * failure paths. It returns true only when opening, compressing and flushing threw nothing.
     */
    private fun saveBitmap(bitmap: Bitmap?, path: String): Boolean {
        if (bitmap == null) return false
        var outputStream: OutputStream? = null
        var isSuccess = false
        runCatching {
            val fileOutputStream = FileOutputStream(path)
            outputStream = fileOutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
        }.onFailure {
            runCatching { outputStream?.close() }
        }.onSuccess {
            isSuccess = true
            runCatching { outputStream?.close() }
        }
        return isSuccess
    }

    /**
     * 截屏，成功返回Bitmap，否则返回空
     */
    fun captureScreen(rect: Rect): Bitmap? {
        // Exceptions from the capture or from showing the message are swallowed; a bitmap that was
        // already assigned is still returned.
        var screenBitmap: Bitmap? = null
        kotlin.runCatching {
            val (isSecure, bitmap) = takeHalfScreenShot(rect)
            screenBitmap = bitmap
            if (isSecure) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.screenshot_authority_error,
                    R.drawable.global_logo
                )
            }
        }
        if (screenBitmap == null) {
            AppLog.info(TAG, "Screenshot screenBitmap = null")
            return null
        }
        AppLog.info(TAG, "Screenshot success")
        return screenBitmap
    }

    /**
     * The crop from the most recent capture that reached the screenshot call; it is an empty Rect
     * until then.
     */
    var lastSourceCrop = Rect()
        private set

    /**
     * 保存图片并回收bitmap，若保存失败，则回传空
     */
    fun saveScreenshotToFile(bitmap: Bitmap?): String? {
        // Files go into a "screenshot" folder under the app's files directory, created on first
        // use.
        val screenShotFolder =
            File(AccessibilityApplication.sContext.filesDir, "/" + "screenshot" + "/")
        if (!screenShotFolder.exists()) {
            screenShotFolder.mkdirs()
        }
        val screenShotFile =
            File(screenShotFolder, System.currentTimeMillis().toString() + ".jpg")
        val path = screenShotFile.absolutePath
        val isSaveSuccess = saveBitmap(bitmap, path)
        // The bitmap is recycled whether or not the save worked, so callers must not use it after
        // this call.
        bitmap?.recycle()
        return if (!isSaveSuccess) null else {
            path
        }
    }
}
