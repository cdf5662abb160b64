/*
 * Turns NetworkStateMonitor connect and disconnect callbacks into debounced onAvailable and onLost
 * calls for registered listeners. Each raw event cancels any pending one and is delivered 500 ms
 * later on the main looper, so only the last change in a burst counts. An available event is
 * dropped when isConnected already reports a connection, while a lost event is always passed on.
 * The monitor listener is attached while listeners are registered; removing the last one detaches
 * it and clears pending events.
 */
package com.coloros.accessibilityassistant.subtitle

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.widget.NetworkStateMonitor
import java.util.concurrent.CopyOnWriteArrayList

class NetworkWorkManager {
    /**
     * Cached state, seeded from NetUtils at construction and then changed only by setConnected.
     */
    private var isNetConnection = NetUtils.isNetworkAvailable()
    private val netStateMonitor = NetworkStateMonitor()
    private val netListenerDoWork = object : NetworkStateMonitor.NetworkStateListener {
        override fun onConnected() {
            AppLog.debug(TAG, "onAvailable")
            // Cancelling both message types lets the latest event win. For example, a disconnect
            // followed by a reconnect within 500 ms delivers only onAvailable, 500 ms after the
            // reconnect.
            handler.removeMessages(MESSAGE_TYPE_NETWORK_AVAILABLE)
            handler.removeMessages(MESSAGE_TYPE_NETWORK_LOST)
            handler.sendEmptyMessageDelayed(MESSAGE_TYPE_NETWORK_AVAILABLE, 500L)
        }
        override fun onDisconnected() {
            AppLog.debug(TAG, "onLost")
            handler.removeMessages(MESSAGE_TYPE_NETWORK_AVAILABLE)
            handler.removeMessages(MESSAGE_TYPE_NETWORK_LOST)
            handler.sendEmptyMessageDelayed(MESSAGE_TYPE_NETWORK_LOST, 500L)
        }
    }
    /**
     * Copy-on-write list: dispatch iterates a snapshot, so a listener may add or remove itself
     * inside a callback.
     */
    private val netCallbackList = CopyOnWriteArrayList<NetworkListener>()
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_TYPE_NETWORK_AVAILABLE -> {
                    AppLog.debug(TAG, "MESSAGE_TYPE_NETWORK_AVAILABLE")
                    // Skips a duplicate onAvailable when a connection is already reported, which
                    // may come from a live NetUtils check.
                    if (isConnected()) {
                        AppLog.debug(TAG, "MESSAGE_TYPE_NETWORK_AVAILABLE reject")
                        return
                    }
                    setConnected(true)
                    val iterator = netCallbackList.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onAvailable()
                    }
                }
                MESSAGE_TYPE_NETWORK_LOST -> {
                    AppLog.debug(TAG, "MESSAGE_TYPE_NETWORK_LOST")
                    setConnected(false)
                    val iterator = netCallbackList.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onLost()
                    }
                }
            }
        }
    }

    fun addListener(listener: NetworkListener) {
        // Duplicate registrations are ignored, but the monitor listener is reassigned on every
        // call.
        if (!netCallbackList.contains(listener)) {
            netCallbackList.add(listener)
        }
        if (netCallbackList.isNotEmpty()) {
            netStateMonitor.listener = netListenerDoWork
        }
        AppLog.debug(TAG, "addNetCallBack(), ${netCallbackList.size}")
    }

    fun setConnected(isConnected: Boolean) {
        isNetConnection = isConnected
        AppLog.debug(TAG, "mIsNetConnection:$isConnected")
    }

    /**
     * Falls back to a live NetUtils check while the monitor reports itself unavailable; otherwise
     * returns the cached flag.
     */
    fun isConnected(): Boolean = if (netStateMonitor.isUnavailable) NetUtils.isNetworkAvailable() else isNetConnection

    fun removeListener(listener: NetworkListener) {
        if (netCallbackList.contains(listener)) {
            netCallbackList.remove(listener)
        }
        // Once the list is empty, detaches from the monitor and removes all pending handler
        // messages, so no debounced event reaches a removed listener.
        if (netCallbackList.isEmpty()) {
            netStateMonitor.listener = null
            handler.removeCallbacksAndMessages(null)
        }
        AppLog.debug(TAG, "removeNetCallBack(), ${netCallbackList.size}")
    }

    interface NetworkListener {
        fun onAvailable()
        fun onLost()
    }

    companion object {
        private const val TAG = "GlobalSubtitleWorkManager"
        private const val MESSAGE_TYPE_NETWORK_AVAILABLE = 0x1F
        private const val MESSAGE_TYPE_NETWORK_LOST = 0x20
    }
}
