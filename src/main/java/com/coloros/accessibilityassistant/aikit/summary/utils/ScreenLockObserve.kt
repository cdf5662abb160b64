package com.coloros.accessibilityassistant.aikit.summary.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.coloros.accessibilityassistant.repository.SubtitleStyleHolder

/**
 * 锁屏监听
 */
class ScreenLockObserve(
    private var context: Context?,
    private var tag: String,
) : DefaultLifecycleObserver {
    private var isLocked = false
    private var inBackground = false
    /**
     * Resolved on first use; with a null context the cast throws instead of yielding null.
     */
    private val powerManager: PowerManager by lazy {
        context?.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    private val screenLockReceiver = ScreenLockReceiver(this)

    internal class ScreenLockReceiver(private val observer: ScreenLockObserve) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils.i(observer.tag, "onReceive  ${intent?.action}")
            when (intent?.action) {
                // The flag is cleared at once, then re-checked after 300 ms on the IO scope. The
                // holder is fetched only if no screen-off set the flag again and the device is
                // interactive.
                Intent.ACTION_USER_PRESENT -> {
                    observer.isLocked = false
                    ContextProvider.ioScope.launch {
                        delay(LOCK_STATE_DELAY)
                        LogUtils.d(observer.tag, "onReceive: isLocked = ${observer.isLocked}, ${observer.isScreenLocked()}")
                        if (!observer.isScreenLocked()) {
                            observer.getScreenHolder()
                        }
                    }
                }
                // The flag is set synchronously, so isScreenLocked reports true without waiting on
                // PowerManager.
                Intent.ACTION_SCREEN_OFF -> {
                    observer.isLocked = true
                    observer.getScreenHolder()
                }
            }
        }
    }

    fun getScreenHolder(): SubtitleStyleHolder? = null

    /** Locked after a screen-off broadcast, or whenever the device is not interactive. */
    fun isScreenLocked(): Boolean = isLocked || !powerManager.isInteractive

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerScreenReceiver(context)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        owner.lifecycle.removeObserver(this)
        unregisterScreenReceiver(context)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        onForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        LogUtils.i(tag, "onStop")
        // The 300 ms delay runs in the owner's lifecycleScope, so it is cancelled if the owner is
        // destroyed first.
        owner.lifecycleScope.launch {
            delay(LOCK_STATE_DELAY)
            onBackground()
        }
    }

    private fun onForeground() {
        LogUtils.i(tag, "onForeground")
        inBackground = false
    }

    private fun onBackground() {
        LogUtils.i(tag, "onBackground isLocked ${isScreenLocked()}")
        inBackground = true
    }

    private fun registerScreenReceiver(context: Context?) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        context?.registerReceiver(screenLockReceiver, filter, Context.RECEIVER_EXPORTED)
    }

    private fun unregisterScreenReceiver(context: Context?) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException. This
        // can happen when the context was null in onCreate, and runCatching swallows it.
        runCatching {
            context?.unregisterReceiver(screenLockReceiver)
        }
    }

    companion object {
        private const val LOCK_STATE_DELAY = 300L
    }

}
