/*
 * Shows a snackbar-style message in its own overlay window at the bottom of the screen, keeping at
 * most one live instance in the companion. show hands work to the main thread, and
 * showOnMainLooper drops the request if the current instance is still visible; otherwise it builds
 * a new instance. That instance adds its inflated toast view as an overlay window through
 * FloatWindowHelper and creates a COUISnackBar inside it. When the snackbar is dismissed, its
 * listener removes the overlay view and clears the stored instance, so the next show starts fresh.
 * dismissCurrent and dismissAndRemoveToast close it from any thread.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.theme.COUIThemeOverlay
import floatwindow.FloatWindowHelper

class CustomSnakeToast {
    /**
     * The application context is wrapped with AppTheme plus COUI theme overlays so snackbar theme
     * attributes resolve outside an Activity.
     */
    private val context: Context = createThemedContext(R.style.AppTheme, R.style.AppTheme)
    /**
     * Both the WindowManager and the toast view are created lazily on first use; each instance
     * reuses one toast view for add and remove.
     */
    private val windowManagerLazy:Lazy<WindowManager> = lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val handler = Handler(Looper.getMainLooper())
    private val toastViewLazy: Lazy<View> = lazy { LayoutInflater.from(context).inflate(R.layout.layout_toast,null)}
    private var callback: (() -> Unit)? = null
    private var snackBar:COUISnackBar? = null

    companion object {
        /**
         * Volatile so a background-thread read sees the latest instance; writes happen on the main
         * thread.
         */
        @Volatile
        private var instance: CustomSnakeToast? = null

        // 关闭当前 Toast
        fun dismissCurrent() {
            // 使用 Handler 在主线程中安全地执行代码
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The instance is read when the posted task runs, not when it is posted.
                Handler(Looper.getMainLooper()).post { instance?.dismissAndRemoveToast() }
            } else {
                instance?.dismissAndRemoveToast()
            }
        }

        fun show(
            message: String,
            actionText: String? = null,
            duration: Int = 4000,
            callback: (() -> Unit)? = null
        ) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post {
                    showOnMainLooper(message, actionText, duration, callback)
                }
            } else {
                showOnMainLooper(message, actionText, duration, callback)
            }
        }

        private fun showOnMainLooper(
            message: String,
            actionText: String?,
            duration: Int,
            callback: (() -> Unit)?
        ) {
            // Only one message at a time: while the current snackbar is visible, a new request is
            // dropped, not queued. Two quick show calls leave only the first on screen.
            if (instance?.isShowing() == true) {
                return
            }
            instance = CustomSnakeToast()
            instance?.showToast(message, actionText, duration, callback)
        }

        fun clearInstance() {
            instance = null
        }
    }

    /**
     * The wrapper starts with baseStyleRes, and styleRes is then applied on top; both are AppTheme
     * here.
     */
    private fun createThemedContext(styleRes: Int, baseStyleRes: Int): Context {
        val themeWrapper = ContextThemeWrapper(AccessibilityApplication.sContext, baseStyleRes)
        themeWrapper.setTheme(styleRes)
        // 应用主题叠加，确保 COUI 主题属性被正确应用
        COUIThemeOverlay.getInstance().applyThemeOverlays(themeWrapper)
        return themeWrapper
    }

    private fun getToastView():View = toastViewLazy.value
    private fun getWindowManager() = windowManagerLazy.value
    /**
     * The view is removed only while attached, and any error is logged at debug level and
     * swallowed, so removal never throws to callers.
     */
    private fun removeToast() {
        try {
            if (getToastView().isAttachedToWindow) {
                getWindowManager().removeViewImmediate(getToastView())
            }
        } catch (error: Throwable) {
            AppLog.d("CustomSnakeToast", "removeToast(),error")
        }
    }

    private fun showToast(
        message: String,
        actionText: String?,
        duration: Int,
        callback: (() -> Unit)?
    ) {
        try {
            // Any earlier attachment of the view is cleared before adding it again.
            removeToast()
            // An application overlay window, which needs the overlay permission. It is full width,
            // wraps its height and is anchored bottom-center. Being not focusable and not
            // touch-modal, it leaves key input alone and passes outside touches to windows
            // beneath.
            val mLayoutParams = WindowManager.LayoutParams().apply {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                format = PixelFormat.TRANSLUCENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
            val topMarginPx = context.resources.getDimensionPixelSize(R.dimen.dp_26)
            val bottomMarginPx = context.resources.getDimensionPixelSize(
                com.support.snackbar.R.dimen.coui_snack_bar_margin_bottom
            )
            FloatWindowHelper.addView(context,getToastView(),mLayoutParams)
            val snackBar = COUISnackBar.make(
                context,
                getToastView(),
                message,
                duration
            )
            // The cast assumes the snackbar's params are MarginLayoutParams; top and bottom
            // margins come from dp_26 and the COUI snackbar bottom margin.
            val layoutParams = snackBar.layoutParams as ViewGroup.MarginLayoutParams
            // 应用 topMargin
            layoutParams.topMargin = topMarginPx
            // 应用 bottomMargin
            layoutParams.bottomMargin = bottomMarginPx
            // Tapping the action runs the callback passed to show.
            snackBar.setOnAction(actionText) {
                this.callback = null
                callback?.invoke()
            }
            snackBar.setOnStatusChangeListener(object :
                COUISnackBar.OnStatusChangeListener {
                // Dismissal cleanup drops the snackbar reference, detaches the overlay and clears
                // the singleton so isShowing turns false.
                override fun onDismissed(snackBar: COUISnackBar?) {
                    AppLog.d("CustomSnakeToast", "onDismissed")
                    this@CustomSnakeToast.callback?.invoke()
                    this@CustomSnakeToast.callback = null
                    this@CustomSnakeToast.snackBar = null
                    removeToast()
                    clearInstance()
                }

                override fun onShown(snackBar: COUISnackBar?) {
                    AppLog.d("CustomSnakeToast", "onShown")
                }
            })
            snackBar.show()

            // 保存 snackBar 引用以便后续关闭
            this.snackBar = snackBar

            AppLog.d("CustomSnakeToast", "showToast success")
        } catch (error: Throwable) {
            AppLog.error("CustomSnakeToast", "showToast fail: " + error.message)
            clearInstance()
        }
    }

    // 关闭 CustomSnakeToast
    fun dismissSnackBar() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { snackBar?.dismiss() }
        } else {
            snackBar?.dismiss()
        }
    }

    /**
     * True only while a stored snackbar exists and is visible.
     */
    fun isShowing():Boolean {
        return snackBar != null && snackBar?.visibility == View.VISIBLE
    }

    // 关闭现有的 snackBar 并移除 Toast
    fun dismissAndRemoveToast() {
        // The overlay is detached right after dismiss is requested instead of waiting for
        // onDismissed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                dismissSnackBar()
                removeToast()
            }
        } else {
            dismissSnackBar()
            removeToast()
        }
    }
}
