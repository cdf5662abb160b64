/*
 * Asks the launcher to pin one shortcut that opens QuickStartEmptyActivity, and publishes the pin
 * state as Boolean values on a shared flow. requestPinShortcut registers a one-shot broadcast
 * receiver before asking, so the launcher's confirmation, delivered through a PendingIntent
 * carrying ACTION_SHORTCUT_ADD, emits true and shows a message. A refused request emits false at
 * once, and each onResume of the observed lifecycle emits the current pinned state read from
 * ShortcutManager. The helper observes the lifecycle from construction and unregisters any pending
 * receiver in onDestroy.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.pm.ShortcutManager
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.coloros.accessibilityassistant.bury.SettingTrackReporter
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.QuickStartEmptyActivity
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CallTypeHelper

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 快捷方式 helper：封装 isPinned / register receiver / pin / callback 流程。
 * 固定状态与 Pin 结果通过 [getPinResultFlow] 暴露。
 */
class ShortcutHelper(private val context: Context, lifecycle: Lifecycle) : DefaultLifecycleObserver {

    companion object {
        private const val SHORTCUT_ID_SUMMARY = "smart_voice_shortcut"
        private const val ACTION_SHORTCUT_ADD = "com.coloros.accessibilityassistant.action.shortcut.add"

        /** 判断当前快捷方式是否已固定，供外部使用 */
        fun isPinned(context: Context): Boolean {
            // Builds the same id as shortcutId below; for example, package "a.b" gives
            // "a.b-smart_voice_shortcut". A missing ShortcutManager yields an empty list and
            // therefore false.
            val shortcutId = context.packageName + "-" + SHORTCUT_ID_SUMMARY
            return context.getSystemService(ShortcutManager::class.java)?.pinnedShortcuts.orEmpty()
                .any { it.id == shortcutId }
        }
    }

    private val shortcutId = "${context.packageName}-$SHORTCUT_ID_SUMMARY"

    /**
     * With no replay, values emitted while nothing collects are lost. The one buffer slot lets
     * tryEmit succeed without suspending while a collector is busy, and a second pending value is
     * dropped.
     */
    private val pinResult = MutableSharedFlow<Boolean>(
        extraBufferCapacity = 1
    )
    private val pinResultFlow = pinResult.asSharedFlow()

    private var receiver: BroadcastReceiver? = null

    init {
        lifecycle.addObserver(this)
    }

    private fun isShortcutPinned(): Boolean {
        return context.getSystemService(ShortcutManager::class.java)?.pinnedShortcuts.orEmpty()
            .any { it.id == shortcutId }
    }

    private fun registerReceiver() {
        // The receiver object is created once and reused, and it is set back to null whenever it
        // is unregistered.
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    intent?.let {
                        AppLog.d(
                            "AigcSettingsFragment",
                            "registerShortcutReceiver(), onReceive action = ${it.action}"
                        )
                        if (ACTION_SHORTCUT_ADD == it.action) {
                            pinResult.tryEmit(true)
                            CallTypeHelper.showMessageByIdWithDuration(
                                R.string.added_shortcut_to_launcher,
                                R.drawable.global_logo
                            )
                            SettingTrackReporter.reportClickShortCut()
                        }
                    }
                    // Runs for every delivered intent, whatever its action, so the receiver
                    // handles at most one broadcast per registration.
                    unregisterReceiver()
                }
            }
        }
        val filter = IntentFilter(ACTION_SHORTCUT_ADD)
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
    }

    private fun unregisterReceiver() {
        receiver?.let {
            context.unregisterReceiver(it)
            receiver = null
        }
    }

    /**
     * 发起固定快捷方式请求
     */
    fun requestPinShortcut() {
        // Registered before the request so that a confirmation broadcast is not missed.
        registerReceiver()
        val intent = Intent(context, QuickStartEmptyActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            putExtra("key", "fromPinnedShortcut")
        }

        val name = context.getString(R.string.global_aigc_settings_title)
        val shortcut = ShortcutInfoCompat.Builder(context, shortcutId)
            .setIcon(IconCompat.createWithResource(context, R.drawable.global_logo))
            .setActivity(
                ComponentName(
                    context,
                    QuickStartEmptyActivity::class.java.getName()
                )
            )
            .setShortLabel(name)
            .setLongLabel(name)
            .setIntent(intent)
            .build()

        // The result intent gets the ACTION_SHORTCUT_ADD action so it matches the filter
        // registered in registerReceiver.
        val callbackIntent = ShortcutManagerCompat.createShortcutResultIntent(context, shortcut).apply {
            action = ACTION_SHORTCUT_ADD
        }
        // The launcher sends this immutable broadcast only after the shortcut is actually pinned;
        // request code 0 is used for every request.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            callbackIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val result = ShortcutManagerCompat.requestPinShortcut(context, shortcut, pendingIntent.intentSender)
        if (!result) {
            // Collectors see false at once for a refused request.
            pinResult.tryEmit(false)
            // 失败场景拿不到回调，立即解绑。
            unregisterReceiver()
        }
        AppLog.d("AigcSettingsFragment", "requestPinShortcut result = $result")
    }

    fun getPinResultFlow(): SharedFlow<Boolean> = pinResultFlow

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Covers a request whose confirmation never arrived before the lifecycle ended.
        unregisterReceiver()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Re-reads the pinned list on each resume, so collectors also learn of pins or removals
        // made outside requestPinShortcut.
        pinResult.tryEmit(isShortcutPinned())
    }
}
