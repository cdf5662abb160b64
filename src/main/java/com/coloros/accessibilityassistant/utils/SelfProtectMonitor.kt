/*
 * Keeps the app's stage protection refreshed while any caller-named source holds it. Each
 * registerSelfProtectAlarmBroadCast adds a tag, and the first call also starts a private
 * HandlerThread and a screen on/off receiver. resetSelfProtectTime calls addStageProtectInfo with
 * 7,200,000 ms. A handler message and a SelfProtectAlarm both come back 6,600,000 ms later,
 * 600,000 ms short of that value, to repeat the call. Screen events add a debounced refresh 5,000
 * ms out. Unregistering the last tag releases the alarm, receiver, protection entry, handler and
 * thread.
 */
package com.coloros.accessibilityassistant.utils

import android.app.OplusWhiteListManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.subtitle.ScreenBroadcastReceiver
import java.util.concurrent.CopyOnWriteArrayList

object SelfProtectMonitor {

    private val selfProtectAlarm: SelfProtectAlarm = SelfProtectAlarm()
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    private val screenReceiver = ScreenBroadcastReceiver()
    /**
     * Holds the set of sources asking for protection; duplicates are refused on add, and the
     * monitor stays active while the set is non-empty.
     */
    private val protectTags = CopyOnWriteArrayList<String>()

    private fun initSelfProtect() {
        AppLog.warn("SelfProtectMonitor", "initSelfProtect()")
        resetSelfProtectTime()
        selfProtectAlarm.registerAlarm(AccessibilityApplication.sContext)
        scheduleSelfProtectAlarm()
    }

    private fun reAddAlarmBroadCast() {
        AppLog.warn("SelfProtectMonitor", "reAddAlarmBroadCast()")
        selfProtectAlarm.registerAlarm(AccessibilityApplication.sContext)
    }

    /**
     * Message 1 is the periodic cycle and reschedules itself; message 2 is the one-off debounced
     * refresh and does not reschedule.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                // resetSelfProtectTime and scheduleSelfProtectAlarm
                resetSelfProtectTime()
                scheduleSelfProtectAlarm()
            }
            2 -> resetSelfProtectTime()
        }
        return true
    }

    private fun removeSelfProtectTime() {
        try {
            val context: Context = AccessibilityApplication.sContext
            val oplusWhiteListManager = OplusWhiteListManager(context)
            oplusWhiteListManager.removeStageProtectInfo(context.packageName)
            AppLog.info("SelfProtectMonitor", "removeSelfProtectTime")
        } catch (e: Throwable) {
            AppLog.error("SelfProtectMonitor", "removeSelfProtectTime exception: " + e.message)
        }
    }

    private fun resetSelfProtectTime() {
        try {
            val context: Context = AccessibilityApplication.sContext
            val oplusWhiteListManager = OplusWhiteListManager(context)
            // Called from the handler thread and directly from public methods, so it runs on
            // different threads; any exception is logged and swallowed, and the next trigger tries
            // again.
            oplusWhiteListManager.addStageProtectInfo(context.packageName, 7200000L)

            // This runs only in debug builds: tags [a, b] are logged as "a,b," with a trailing
            // comma.
            if (AppLog.isDebuggable() && protectTags.size > 0) {
                StringBuilder().apply {
                    for (tag in protectTags) {
                        append(tag)
                        append(",")
                    }
                }.also {
                    AppLog.debug("SelfProtectMonitor", "resetSelfProtectTime: tags = $it")
                }
            }

            AppLog.debug("SelfProtectMonitor", "resetSelfProtectTime() " + protectTags.size)
        } catch (e: Throwable) {
            AppLog.error("SelfProtectMonitor", "resetSelfProtectTime exception: " + e.message)
        }
    }

    private fun resetSelfProtectTimeDelayed() {
        AppLog.warn("SelfProtectMonitor", "resetSelfProtectTimeDelayed()")
        // Removing the pending message first debounces the refresh: several calls within 5,000 ms
        // collapse into one refresh 5,000 ms after the last call.
        handler?.removeMessages(2)
        handler?.sendEmptyMessageDelayed(2, 5000L)
    }

    private fun scheduleSelfProtectAlarm() {
        // Keeps at most one periodic message pending, so repeated initSelfProtect calls restart
        // the 6,600,000 ms countdown instead of stacking cycles. With no handler yet, both calls
        // do nothing.
        handler?.removeMessages(1)
        handler?.sendEmptyMessageDelayed(1, 6600000L)
    }

    /**
     * Returns true only while the exact tag "ColorAccessibilityService" is registered.
     */
    fun protectContainsAccessibility(): Boolean {
        val contains: Boolean = protectTags.contains("ColorAccessibilityService")
        AppLog.info("SelfProtectMonitor", "protectContainsAccessibility: contains = ${contains}, ${protectTags.size}")
        return contains
    }

    fun registerSelfProtectAlarmBroadCast(selfProtectSource: String) {
        AppLog.info("SelfProtectMonitor", "registerSelfProtectAlarmBroadCast: tag = $selfProtectSource")
        // A null thread marks the monitor as idle, so the thread, handler and screen receiver are
        // created once per active period.
        if (handlerThread == null) {
            handlerThread = HandlerThread("SelfProtectMonitor").also {
                it.start()
                val looper = it.looper
                this.handler = Handler(looper, { msg ->
                    handleMessage(msg)
                })
            }
            registerScscreenOnBroadCast()
        }
        if (!protectTags.contains(selfProtectSource)) {
            AppLog.debug("SelfProtectMonitor", "registerSelfProtectAlarmBroadCast(),selfProtectSource=${selfProtectSource} not contain")
            protectTags.add(selfProtectSource)
        }
        // This runs even for a tag already present: protection is refreshed now, the alarm is
        // re-armed, the periodic countdown restarts, and another refresh follows 5,000 ms later.
        initSelfProtect()
        resetSelfProtectTimeDelayed()
    }

    /**
     * The alarm fires only once, so after the refresh it is armed again for the next 6,600,000 ms.
     */
    fun resetSelfProtectTimeWithAlarmBroadCast() {
        AppLog.warn("SelfProtectMonitor", "resetSelfProtectTimeWithAlarmBroadCast()")
        resetSelfProtectTime()
        selfProtectAlarm.registerAlarm(AccessibilityApplication.sContext)
    }

    fun unRegisterSelfProtectAlarmBroadCast(selfProtectSource: String) {
        AppLog.info("SelfProtectMonitor", "unRegisterSelfProtectAlarmBroadCast: tag = $selfProtectSource")
        // An unknown or already removed tag returns without touching any state.
        if (!protectTags.contains(selfProtectSource)) {
            AppLog.debug("SelfProtectMonitor", "unRegisterSelfProtectAlarmBroadCast(),selfProtectSource=${selfProtectSource} not contain")
            return
        }
        protectTags.remove(selfProtectSource)
        if (AppLog.isDebuggable() && protectTags.size > 0) {
            StringBuilder().apply {
                for (tag in protectTags) {
                    append(tag)
                    append(",")
                }
            }.also {
                AppLog.debug("SelfProtectMonitor", "unRegisterAlarmBroadCast: tags = $it")
            }
        }
        AppLog.info("SelfProtectMonitor", "unRegisterAlarmBroadCast: tag size = ${protectTags.size}")
        // Teardown stops the alarm and screen events first, then removes protection, then stops
        // the thread; exceptions from unregistering or quitting are ignored.
        if (protectTags.isEmpty()) {
            selfProtectAlarm.cancelAlarm()
            try {
                AccessibilityApplication.sContext.unregisterReceiver(screenReceiver)
            } catch (t: Throwable) {}
            removeSelfProtectTime()
            try {
                handler?.removeCallbacksAndMessages(null)
                handlerThread?.quit()
            } catch (t: Throwable) {}
            // Nulling both fields lets the next register start a fresh thread and register the
            // same screenReceiver again.
            handlerThread = null
            handler = null
        }
    }

    private fun registerScscreenOnBroadCast() {
        screenReceiver.setListener(ScreenBroadcastListener())
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        try {
            AccessibilityApplication.sContext.registerReceiver(screenReceiver, intentFilter)
        } catch (t: Throwable) {
            AppLog.error("SelfProtectMonitor", "registerScreenOnBroadCast(),error=${t.message}")
        }
    }

    /**
     * Both callbacks hand their work to the pool; only screen-off also re-arms the AlarmManager
     * alarm.
     */
    private class ScreenBroadcastListener : ScreenBroadcastReceiver.ScreenStateListener {
        override fun onScreenOn() {
            ThreadUtils.executeOnPool{
                handleScreenOnDelayed()
            }
        }

        override fun onScreenOff() {
            AppLog.debug("SelfProtectMonitor", "onScreenOff() 2")
            ThreadUtils.executeOnPool{
                handleScreenOffDelayed()
            }
        }

        private fun handleScreenOffDelayed() {
            SelfProtectMonitor.reAddAlarmBroadCast()
            SelfProtectMonitor.resetSelfProtectTimeDelayed()
        }

        private fun handleScreenOnDelayed() {
            AppLog.debug("SelfProtectMonitor", "onScreenOn()")
            SelfProtectMonitor.resetSelfProtectTimeDelayed()
        }
    }
}
