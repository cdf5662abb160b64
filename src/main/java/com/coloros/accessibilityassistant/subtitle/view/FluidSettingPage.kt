package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import android.view.WindowManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickDebouncer

/**
 * 字幕语言设置页：在悬浮窗口中显示 HoverModeSettingPage，关闭时保存修改并通知监听者
 */
class FluidSettingPage(private val context: Context) {

    companion object {
        private const val TAG = "FluidSettingPage"
    }

    /** 语言选择结果 */
    interface LanguageSelectListener {
        fun onLanguagesSelected(languages: Array<String>?)
    }

    /** 设置页确认了新的语言 */
    interface LanguageConfirmListener {
        fun onLanguageConfirmed() {}
    }

    var sourceLanguageListener: LanguageSelectListener? = null
        private set

    private var confirmListener: LanguageConfirmListener? = null

    private var page: HoverModeSettingPage? = null

    private var onDismiss: (() -> Unit)? = null

    private var isOffline = false

    private val clickDebouncer = ClickDebouncer()

    private val windowManager: WindowManager
        get() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun setLanguageSelectListener(listener: LanguageSelectListener?) {
        sourceLanguageListener = listener
    }

    fun setLanguageCallback(callback: (Array<String>) -> Unit) {
        sourceLanguageListener = object : LanguageSelectListener {
            override fun onLanguagesSelected(languages: Array<String>?) {
                languages?.let(callback)
            }
        }
    }

    fun setLanguageListener(listener: LanguageConfirmListener?) {
        confirmListener = listener
    }

    /**
     * Shows the page; onShow runs once it is added, onDismiss when it goes away.
     */
    fun show(onShow: () -> Unit, onDismiss: () -> Unit, isOffline: Boolean) {
        release()
        this.isOffline = isOffline
        val settingPage = HoverModeSettingPage(context, this, null, isOffline)
        runCatching {
            windowManager.addView(settingPage, settingPage.windowLayoutParams)
        }.onFailure {
            AppLog.error(TAG, "show error: ${it.message}")
            return
        }
        page = settingPage
        this.onDismiss = onDismiss
        onShow()
    }

    /** The page opened from the window's quick setting button */
    fun showQuickSetting() {
        show({}, {}, isOffline)
    }

    /**
     * True while a tap on a language row of the offline model comes too soon after the last one.
     */
    fun checkOfflineModelDownloadDialogCountdown(isUserOfflineModel: Boolean): Boolean =
        isUserOfflineModel && clickDebouncer.isBlocked()

    /**
     * Saves the changes; a new source or target language is handed to the listeners.
     */
    fun dismiss() {
        val settingPage = page ?: return
        if (settingPage.saveModify()) {
            sourceLanguageListener?.onLanguagesSelected(settingPage.getSubtitleTargetLanguage())
            confirmListener?.onLanguageConfirmed()
        }
        release()
    }

    /** True while the page is added to the window */
    fun isGuideDialogShowing(): Boolean = page != null

    /** Removes the page without saving */
    fun release() {
        val settingPage = page ?: return
        page = null
        runCatching { windowManager.removeViewImmediate(settingPage) }
        onDismiss?.invoke()
        onDismiss = null
    }
}
