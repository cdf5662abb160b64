/*
 * Provides an abstract LinearLayout base for subtitle views that implements SubtitleDisplay and
 * the meeting callback. It keeps the configuration the view was attached with and calls
 * onConfigurationUpdated only when the UI mode differs from it. It registers with
 * DeepThinkerManager on attach and unregisters on detach, and does both only when the view's
 * context is an Activity. It also gives subclasses lazily computed window metrics.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.support.DeepThinkerManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils

abstract class SubTitleBaseView(context: Context) : LinearLayout(context), SubtitleDisplay,
    DeepThinkerManager.MeetingCallback {

    companion object {
        private const val TAG = "SubTitleBaseView"
    }

    /**
     * 实时字幕的位置
     */
    abstract fun getPosition(): Float

    /**
     * Holds the configuration from attach or from the last UI-mode change, so every diff is
     * measured against that snapshot and not against the previous callback.
     */
    private var lastConfiguration: Configuration = Configuration()

    /**
     * Lazy, so the manager is only built the first time an Activity-hosted view attaches or
     * detaches.
     */
    private val deepThinkerManager: DeepThinkerManager by lazy { DeepThinkerManager() }

    /**
     * Tests one bit of the diff mask: a night-mode switch sets CONFIG_UI_MODE and gives true,
     * while a pure rotation gives false.
     */
    private fun isUiModeChanged(diff: Int) = (diff and ActivityInfo.CONFIG_UI_MODE) != 0

    abstract override fun getContent(): List<SubtitleItem?>

    /**
     * 修改字幕字体大小
     */
    override fun setTextSize(textSize: Int?) {
        super.setTextSize(textSize)
    }

    override fun resetState() {}

    override fun scrollToEnd() {
        AppLog.debug(TAG, "rollbackSave()")
    }

    /**
     * 获取错误占位的文字
     */
    abstract fun getErrorTextView(): TextView

    /**
     * 获取错误占位的小气泡
     */
    abstract fun getTryFailTextView(): TextView

    /**
     * 获取要监听的语音按钮容器
     */
    abstract fun getAutoTextView(): View?

    open fun onConfigurationUpdated(newConfig: Configuration) {}

    /** A meeting the view was started for has ended */
    override fun onMeetingEnded() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // remember the configuration the view was attached with
        lastConfiguration.setTo(resources.configuration)
        if (context is Activity) {
            AppLog.debug(TAG, "initDeepThinker()")
            deepThinkerManager.register(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The diff is a bitmask of every field that differs from the stored snapshot, which can
        // include unrelated fields such as orientation.
        val changes: Int = newConfig.diff(lastConfiguration)
        if (isUiModeChanged(changes)) {
            // The snapshot is updated before the hook runs, so the same UI-mode change does not
            // fire again on later configuration callbacks.
            lastConfiguration.setTo(newConfig)
            onConfigurationUpdated(newConfig)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Uses the same Activity check as attach, so unregister only runs for a view that
        // registered.
        if (context is Activity) {
            AppLog.debug(TAG, "releaseResource()")
            deepThinkerManager.unregister()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setUserOfflineModel(useOffline: Boolean) {}

    override fun updateSubtitleLanguage(languages: Array<String>?) {
        super.updateSubtitleLanguage(languages)
    }

    /**
     * Taken from the application context and cached after the first access.
     */
    protected val mWindowManager: WindowManager by lazy {
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    protected val mTouchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    protected val mStatusBarHeight: Int by lazy {
        DisplayUtils.getStatusBarHeight(context)
    }

    /**
     * Tablets and any view other than SubTitleHorizontalView get the system navigation bar height.
     * A horizontal view on a phone gets the dp_12 dimension instead. The value is computed once
     * and never recomputed.
     */
    protected val mNavigationBarHeight: Int by lazy {
        val insertHeight: Int = DisplayUtils.getNavigationBarHeight(context)
        if (ScreenUtils.isTabletDevice(context) || this !is SubTitleHorizontalView) {
            insertHeight
        } else {
            DimenUtils.dimenPixelSize(
                this,
                R.dimen.dp_12
            )
        }
    }
}
