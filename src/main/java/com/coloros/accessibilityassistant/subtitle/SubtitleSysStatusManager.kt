/*
 * Groups the system hooks a subtitle session needs: a screen on/off receiver, a PhoneStatusWatcher
 * that can ask for subtitles to be closed, the one-handed mode observer and the self-protect
 * alarm. Each register call has a matching unregister, remove or release method.
 * unRegisterChildrenSpace, stopManager and unregisterScreenReceiver catch any failure, so each can
 * be called even when nothing was registered.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.Intent
import android.content.IntentFilter
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.support.PhoneStatusWatcher
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor

class SubtitleSysStatusManager {
    private val context = AccessibilityApplication.sContext
    private val screenReceiver = ScreenBroadcastReceiver()
    private val subtitleDispatcher = PhoneStatusWatcher()

    /**
     * Created on first use of manager, so release or stopManager will create the observer if
     * nothing has touched it before.
     */
    private val managerLazy = lazy { OneHandedModeSettingsObserver() }

    /**
     * 获取OneHandedModeSettingsObserver对象
     */
    val manager: OneHandedModeSettingsObserver get() = managerLazy.value

    /**
     * 释放
     */
    fun release() {
        manager.unregister()
    }


    /**
     * 注册屏幕广播
     */
    fun registerScreenReceiver(screenOnUpdateView: () -> Unit) {
        AppLog.debug("SubtitleSysStatusManager", "registerScreenReceiver()")
        // The listener is set before the receiver is registered, so a broadcast arriving right
        // away finds it; screen on runs screenOnUpdateView, while screen off only logs.
        screenReceiver.setListener(object : ScreenBroadcastReceiver.ScreenStateListener {
            override fun onScreenOn() {
                screenOnUpdateView()

                AppLog.debug("SubtitleSysStatusManager", "onScreenOn()")
            }

            override fun onScreenOff() {

                AppLog.debug("SubtitleSysStatusManager", "onScreenOff()")
            }
        })
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        context.registerReceiver(screenReceiver, filter)
    }

    /**
     * 注册子空间结构调度器
     */
    fun registerSubtitleDispatcher(isLogin: Boolean, closeSubtitleCallBack: (String) -> Unit) {
        // The watcher's string reason is passed unchanged to closeSubtitleCallBack, and isLogin is
        // forwarded as given.
        subtitleDispatcher.register({ closeSubtitleCallBack.invoke(it) }, isLogin)
    }


    /**
     * 移除全局变量字幕保护机制
     */
    fun removeProtect() {
        // The key must match the one used in selfProtect.
        SelfProtectMonitor.unRegisterSelfProtectAlarmBroadCast("SubtitleService")
        AppLog.debug("SubtitleSysStatusManager", "removeProtect()")
    }

    /**
     * 开启全局变量字幕保护机制
     */
    fun selfProtect() {
        // Uses the same SubtitleService key that removeProtect unregisters.
        SelfProtectMonitor.registerSelfProtectAlarmBroadCast("SubtitleService")
        AppLog.debug("SubtitleSysStatusManager", "selfProtect()")
    }

    /**
     * 解绑子空间结构调度器
     */
    fun unRegisterChildrenSpace() {
        runCatching {
            subtitleDispatcher.unregister()
        }.onFailure {
            AppLog.debug("SubtitleSysStatusManager", "unRegisterChildrenSpace(),fail")
        }
    }

    /**
     * 移除监听器
     */
    fun stopManager() {
        runCatching {
            manager.unregister()
        }
    }

    /**
     * 解绑屏幕广播
     */
    fun unregisterScreenReceiver() {
        runCatching {
            // unregisterReceiver throws when the receiver isn't registered; runCatching turns a
            // second call, or a call before registerScreenReceiver, into a no-op.
            context.unregisterReceiver(screenReceiver)
        }
    }

    companion object
}
