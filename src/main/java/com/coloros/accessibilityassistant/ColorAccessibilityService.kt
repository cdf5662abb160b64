/*
 * Accessibility service that handles no accessibility events. On connect it registers a
 * self-protect alarm, registers the accessibility button callback and tracks service use. A button
 * click toggles the float view, unless the emergency dialer is in front or the last accepted click
 * was 500 ms or less before. It then checks the network if the view ended up shown. onDestroy
 * reverses the registrations and schedules release of the float view.
 */
package com.coloros.accessibilityassistant

import android.accessibilityservice.AccessibilityButtonController
import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.utils.AccessibilityUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.NetUtils
import kotlin.math.abs

/**
 * Accessibility Service
 */
class ColorAccessibilityService : AccessibilityService() {

    /**
     * 点击无障碍按钮的时间
     */
    private var lastClickTime: Long = 0

    /**
     * A single instance is kept so that the object unregistered in onDestroy is the same one
     * registered in onServiceConnected.
     */
    private val buttonCallback = AccessibilityButtonCallbackImpl()

    /**
     * on accessibility event
     *
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    /**
     * on service connected
     *
     */
    override fun onServiceConnected() {
        AppLog.debug(TAG, "onServiceConnected() add self protect stage.")
        // Keyed by TAG; onDestroy unregisters with the same TAG.
        SelfProtectMonitor.registerSelfProtectAlarmBroadCast(TAG)
        accessibilityButtonController.registerAccessibilityButtonCallback(buttonCallback)

        TrackBase.trackServiceUse(AccessibilityApplication.getInstance())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.debug(TAG, "onStartCommand()")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * on interrupt
     *
     */
    override fun onInterrupt() {
    }

    /**
     * on destroy
     *
     */
    override fun onDestroy() {
        // The self-protect registration stays in place while the accessibility shortcut is still
        // enabled.
        if (!AccessibilityUtils.isAccessibilityShortcutEnabled(applicationContext)) {
            AppLog.debug(TAG, "onDestroy() removed self protect stage.")
            SelfProtectMonitor.unRegisterSelfProtectAlarmBroadCast(TAG)
        }
        // 销毁FloatViewManager
        FloatViewManager.getInstance().scheduleRelease()
        // Unregistered before super.onDestroy, matching the registration in onServiceConnected.
        accessibilityButtonController.unregisterAccessibilityButtonCallback(buttonCallback)
        super.onDestroy()
    }

    /**
     * 监听无障碍按钮的点击事件
     */
    private inner class AccessibilityButtonCallbackImpl : AccessibilityButtonController.AccessibilityButtonCallback() {

        override fun onClicked(controller: AccessibilityButtonController) {
            super.onClicked(controller)
            AppLog.debug(TAG, "AccessibilityButtonController: onClicked")
            // When topComponentName is null, the safe call makes the comparison false, so the
            // click goes ahead.
            if ("com.android.phone.EmergencyDialer" == CommonUtil.topComponentName?.className) {
                // 紧急呼叫界面在前台时不呼出panel
                return
            }
            // abs also covers a clock set backwards. With the last click at 10000 ms, a click at
            // 10300 gives 300 and is ignored, while one at 10600 passes. Since lastClickTime
            // starts at 0, the first click passes.
            if (abs(System.currentTimeMillis() - lastClickTime) > 500L) {
                // 记录点击按钮的时间
                lastClickTime = System.currentTimeMillis()
                val floatViewManager = FloatViewManager.getInstance()
                // The current sentence id and panel-showing state are reset before the float view is
                // toggled.
                floatViewManager.mCurrentId = -1
                PanelService.setPanelShowing(false)
                floatViewManager.toggleSmartVoiceView()
                // Runs after the toggle, so the network is checked only when the toggle left the
                // view shown.
                showFloatPanelIfNeeded()
            }
        }
    }

    private fun showFloatPanelIfNeeded() {
        // Nothing happens when the float view is not shown or the statement type flag is true.
        if (!FloatViewManager.getInstance().mFloatViewShow ||
            ConfigPrefs.statementType) {
            return
        }
        // Passes the service itself as the context.
        NetUtils.checkNetwork(this)
    }

    companion object {

        private const val TAG = "ColorAccessibilityService"
    }
}
