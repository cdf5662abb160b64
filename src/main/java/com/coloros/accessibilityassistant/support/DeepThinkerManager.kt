/*
 * Subscribes to meeting-state events from the imported event SDK and passes only the end of a
 * meeting to one MeetingCallback on the main thread. register() stores the callback, registers a
 * permission-protected receiver for the service's startup broadcast, and subscribes at once. Each
 * later startup broadcast makes the subscription again. Subscribing and unsubscribing are posted
 * to the main handler. unregister() clears the callback before it detaches, so an event delivered
 * in between reaches no listener.
 */
package com.coloros.accessibilityassistant.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadResources
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.deepthinker.sdk.app.IOplusDeepThinkerManager
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.DeviceEventResult
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.Event
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.EventCallback
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.EventConfig
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.IEventCallback

class DeepThinkerManager {
    interface MeetingCallback {
        fun onMeetingEnded()
    }

    private var callback: MeetingCallback? = null

    /**
     * Only the startup action triggers a new subscription; any other action is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, startupAction)) {
                registerEvents()
            }
        }
    }

    private val eventCallback: IEventCallback = object : EventCallback() {
        override fun onEventStateChanged(deviceEventResult: DeviceEventResult) {
            AppLog.debug(tag, "onEventStateChanged :")
            // Only state 1 reaches the callback; states 0 and 2 are only logged and any other
            // value is dropped.
            when (deviceEventResult.eventStateType) {
                0 -> {
                    AppLog.debug(tag, "会议进入")
                }
                1 -> {
                    AppLog.debug(tag, "会议退出")
                    // callback is read when the posted block runs, so a callback cleared by
                    // unregister() in the meantime is skipped.
                    ThreadUtils.replaceOnMain { callback?.onMeetingEnded() }
                }
                2 -> {
                    AppLog.debug(tag, "会议状态更新")
                }
                else -> {
                }
            }
        }
    }

    fun register(meetingCallback: MeetingCallback?) {
        // Passing the callback already stored returns early and registers nothing again; this
        // includes register(null) while no callback is set.
        if (callback == meetingCallback) {
            AppLog.debug(tag, "initDeepThinker meetingCallBack =$meetingCallback")
            return
        }
        callback = meetingCallback
        val intentFilter = IntentFilter().apply { addAction(startupAction) }
        AccessibilityApplication.sContext
            .registerReceiver(receiver, intentFilter, permission, null, Context.RECEIVER_EXPORTED)
        AppLog.debug(tag, "initDeepThinker")
        registerEvents()
    }

    private fun registerEvents() {
        // The config names a single Event built from 222 and null, and this subscription uses only
        // that config.
        val events: MutableSet<Event> = HashSet()
        events.add(Event(222, null))
        val eventConfig = EventConfig(events)
        // The SDK call is posted rather than run inline, so register() and the receiver return
        // without waiting for it.
        ThreadResources.getMainHandler().post {
            val rs =
                IOplusDeepThinkerManager.getInstance(AccessibilityApplication.sContext)
                    .registerEventCallback(eventCallback, eventConfig)
            AppLog.debug(tag, "registerEventCallback $rs")
        }
    }

    fun unregister() {
        callback = null
        ThreadResources.getMainHandler().post {
            // A failing SDK call is caught here, so it cannot crash the main thread, and its error
            // is not logged.
            runCatching {
                val rs =
                    IOplusDeepThinkerManager.getInstance(AccessibilityApplication.sContext)
                        .unregisterEventCallback(eventCallback)
                AppLog.debug(tag, "unregisterEventCallback $rs")
            }
        }
        // unregisterReceiver throws if the receiver is not registered, for example on a second
        // unregister(), and runCatching absorbs that.
        runCatching {
            AccessibilityApplication.sContext.unregisterReceiver(receiver)
        }
    }

    companion object {
        private var tag = "DeepThinkerManager"

        private var permission = "com.oplus.permission.safe.AI_APP"

        private var startupAction = "oplus.intent.action.DEEPTHINKER_EVENTFOUNTAIN_STARTUP"
    }
}
