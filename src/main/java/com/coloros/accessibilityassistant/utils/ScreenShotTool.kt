/*
 * Takes a full-display screenshot on a pool thread, optionally smart-crops it, saves it to a file
 * and reports the resulting Uri or a failure to the caller on the main thread. startCapture sets
 * the volatile capturing flag and hands off to captureScreen, which clears the flag when it
 * finishes, so triggers that arrive while a capture is in flight are dropped. Inside captureScreen
 * the bitmap passes from HalfScreenshotManager to a mutable copy, then through SmartCropper, then
 * to HalfScreenshotManager.saveScreenshotToFile and NoteUtils.getFileUri. Every failure ends in
 * Callback2.onFailure, and only a saved file with a resolvable Uri ends in onSaved.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.view.WindowManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.smartcrop.SmartCropper

object ScreenShotTool {

    /**
     * One cropper instance is reused for every capture.
     */
    private val smartCropper = SmartCropper()

    /**
     * onSaved receives the saved file's Uri and always an empty message; onFailure carries no
     * detail, so callers cannot tell which step failed.
     */
    interface Callback2 {
        fun onSaved(uri: Uri?, msg: String?)
        fun onFailure()
    }

    /**
     * 防抖：如果正在执行截屏，忽略新的触发
     * 只保留一个线程会只能去执行截屏
     */
    @Volatile
    private var capturing = false

    /**
     * 获取屏幕尺寸矩形
     */
    private fun getScreenRect(): Rect {
        // getRealSize includes the areas under the system bars, so the rect spans the whole
        // physical display in its current orientation, e.g. 1080x2400 gives Rect(0, 0, 1080,
        // 2400).
        val wm = AccessibilityApplication.sContext
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getRealSize(size)
        val height = size.y
        val width = size.x
        AppLog.debug("ScreenShotTool", "getScreenRect(),displayHeight: $height, displayWidth$width")
        return Rect(0, 0, width, height)
    }

    /**
     *  功能：执行截屏 -> 智能裁剪 -> 保存文件 -> 回调通知
     *  输入参数：smartCrop 是否进行智能裁剪，callback 截图回调
     */
    private fun captureScreen(
        smartCrop: Boolean,
        callback: Callback2?
    ) {
        try { // 截屏
            // May return null, which is handled below by reporting a failure.
            val process = HalfScreenshotManager.captureScreen(
                getScreenRect()
            )

            // 拷贝成 ARGB_8888 可变的 bitmap
            var processed = process?.copy(Bitmap.Config.ARGB_8888, true)
            // The original is recycled right after copying because only the mutable copy is used
            // from here on.
            process?.recycle() // 原始图片释放

            // When no bitmap is produced, the flag is cleared and onFailure is posted.
            if (processed != null) {
                AppLog.debug("ScreenShotTool", "START")
                // Cropping is skipped while the home screen is visible, even if smartCrop was
                // requested.
                if (smartCrop && !VoipScenesManager.isHomeVisible()) {
                    // 对截图进行智能裁剪
                    val afterCrop = smartCropper.crop(processed, smartCrop)
                    // The uncropped copy is recycled once the crop result exists; the crop result
                    // may be null, which is checked next.
                    processed.recycle() // 丢弃中间图
                    processed = afterCrop
                }
                AppLog.debug("ScreenShotTool", "END")
                if (processed != null) {
                    val path = HalfScreenshotManager.saveScreenshotToFile(processed)

                    // A null or empty path means nothing usable was written, so the callback gets
                    // onFailure.
                    if (path.isNullOrEmpty()) {
                        ThreadUtils.postToMainDelayed { notifyEmptyResult(callback) }
                    } else {
                        val uri = NoteUtils.getFileUri(path)
                        if (uri != null) {
                            ThreadUtils.postToMainDelayed { notifySaved(callback, uri) }
                            // Feedback plays only on the success path, right after the onSaved
                            // callback is posted.
                            ScreenshotFeedback.play()
                        } else {
                            ThreadUtils.postToMainDelayed { notifyUriMissing(callback) }
                        }
                    }
                } else {
                    capturing = false
                    ThreadUtils.postToMainDelayed { notifyEmptyResult(callback) }
                }
            } else {
                capturing = false
                ThreadUtils.postToMainDelayed { notifyEmptyResult(callback) }
            }
        } catch (e: Throwable) {
            AppLog.error("ScreenShotTool", "error:" + e.message)
            ThreadUtils.postToMainDelayed { notifyError(callback) }
        }
        // This runs after both the try and the catch block, so a finished capture clears the flag
        // on success as well as on failure.
        capturing = false
    }

    /**
     * All failure helpers call onFailure in the same way; they are always invoked through
     * postToMainDelayed, so the callback runs on the main thread.
     */
    private fun notifyEmptyResult(callback: Callback2?) {
        callback?.onFailure()
    }

    private fun notifySaved(callback: Callback2?, uri: Uri?) {
        callback?.onSaved(uri, "")
    }

    private fun notifyUriMissing(callback: Callback2?) {
        callback?.onFailure()
    }

    private fun notifyError(callback: Callback2?) {
        callback?.onFailure()
    }

    /**
     *  功能：开始截屏操作（放到线程池中执行）
     *  参数：
     *        callback 截图结果回调
     *        smartCrop 是否启用裁剪
     */
    fun startCapture(
        callback: Callback2?,
        smartCrop: Boolean
    ) {
        // A trigger arriving while a capture is in flight returns at once, and its callback is
        // never called.
        if (capturing) {
            return
        }
        capturing = true
        ThreadUtils.executeOnPool {
            captureScreen(smartCrop, callback)
        }
    }
}
