/*
 * Builds a loading dialog in the rotating alert style and wraps it in LoadingDialog, passing along
 * timeout and interval. It can optionally add a cancel button that records the cancellation in an
 * object-wide flag. Each call resets that flag.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.dialog

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

object LoadingDialogHelper {

    private var isCancel = false

    /**
     * 显示通用对话框的方法
     * @param context 上下文
     * @param timeout 超时时间
     * @param interval 每次判断的间隔时间
     * @param cancelAble 是否可取消
     * @param callback 取消对话框后执行的回调
     * @return 返回对话框实例
     */
    @JvmStatic
    fun showDialog(
        context: Context,
        timeout: Long = 1000L,
        interval: Long = 1000L,
        cancelAble: Boolean = true,
        callback: (() -> Unit)? = null
    ): LoadingDialog? {
        // The flag is shared by all dialogs, so it reflects only the most recently shown dialog.
        isCancel = false
        // Declared before the builder so that the button lambda captures the dialog, which is
        // assigned only after the builder is built.
        var dialog: LoadingDialog? = null
        val builder = COUIAlertDialogBuilder(context, com.support.dialog.R.style.COUIAlertDialog_Rotating).apply {
            if (cancelAble) { // 只有需要取消按钮才设置
                setNegativeButton(R.string.cancel_text) { _, _ ->
                    isCancel = true
                    callback?.invoke()
                    // When a callback is supplied, the callback must dismiss the dialog itself.
                    if (callback == null) { // 没有回调时由此处关闭对话框
                        dialog?.dismiss(true)
                    }
                }
            }
            // Back presses and outside touches never close the dialog; only the cancel button or
            // the caller can.
            setCancelable(false)
        }

        // 创建对话框
        dialog = LoadingDialog(builder, timeout, interval)

        return dialog // 返回对话框实例
    }
}
