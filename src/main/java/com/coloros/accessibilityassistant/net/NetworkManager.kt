/*
 * Tracks whether the device's active network has passed validation and reports changes to a single
 * listener. Setting a non-null listener registers both a connectivity broadcast receiver and a
 * default-network callback. Each of their events re-reads the state on a main-scope coroutine and
 * notifies the listener only when the cached value flips. Clearing the listener unregisters both.
 * A callbackFlow wraps this listener mechanism, emitting the current state first and removing the
 * listener when it closes, and it is shared with a 10-second grace period and a replay of one
 * value.
 */
package com.coloros.accessibilityassistant.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

object NetworkManager {
    private const val TAG = "NetWorkManager"

    /**
     * Both system callbacks launch onto this main-dispatcher scope before reading the network
     * state and updating the cached value.
     */
    private var scope: CoroutineScope = MainScope()
    /**
     * Only one listener is held, and a second non-null listener is ignored while one is set.
     */
    private var listener: BooleanCallback? = null

    private var receiverRegistered: Boolean = false
    /**
     * Starts as true, so a first check that also returns true is treated as no change and nothing
     * is reported.
     */
    private var connected: Boolean = true
    private val networkBroadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                scope.launch { notifyConnectState(isNetworkConnected()) }
            }
        }

    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                scope.launch { notifyConnectState(isNetworkConnected()) }
            }
        }

    private val connectStatusFlow: Flow<Boolean> =
        callbackFlow {
            LogUtils.logInfo(TAG, "start networkConnectStatusFlow")
            // Assigning the cache directly here means later events report only real changes
            // relative to this first emitted value.
            connected = isNetworkConnected()
            trySend(connected)
            // Because only one listener is kept, this registration has no effect if another caller
            // has already set a listener.
            setNetworkChangeListener {
                LogUtils.logInfo(TAG, "network change")
                trySend(it)
            }
            // awaitClose keeps the producer alive until collection is cancelled, and clearing the
            // listener then unregisters the system callbacks.
            awaitClose {
                LogUtils.logInfo(TAG, "close networkConnectStatusFlow")
                setNetworkChangeListener(null)
            }
        }
    private val networkConnectStatusState: SharedFlow<Boolean> =
        connectStatusFlow.shareIn(scope, SharingStarted.WhileSubscribed(10_000L), 1)

    fun isNetworkConnected(): Boolean = defaultNetworkConnected()

    fun setNetworkChangeListener(c: BooleanCallback?) {
        updateNetworkChangeListener(c)
    }

    /**
     * A network that is connected but not validated counts as offline, and no active network or
     * null capabilities also yields false.
     */
    private fun defaultNetworkConnected(): Boolean {
        val manager = connectivityManager
        val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ?: false
    }


    fun notifyConnectState(value: Boolean) {
        updateConnectState(value)
    }

    @Suppress("UNUSED")
    fun refreshConnectState(): Boolean {
        val state = defaultNetworkConnected()
        updateConnectState(state)
        return state
    }

    private fun updateConnectState(value: Boolean) {
        // Example: if connected is true and a check returns false, the listener gets false; a
        // second false only logs "same".
        if (connected != value) {
            connected = value
            LogUtils.logInfo(TAG, "onConnectStateChanged: to " + connected)
            listener?.onResult(value)
        } else {
            LogUtils.logInfo(TAG, "onConnectStateChanged: same")
        }
    }

    private fun updateNetworkChangeListener(c: BooleanCallback?) {
        LogUtils.logInfo(TAG, "setNetworkChangeListener: " + c)

        // The state changes only on a null/non-null transition, so swapping one listener for
        // another does nothing.
        if (c == null && listener != null) {
            unRegisterBroadcast()
            listener = null
        } else if (c != null && listener == null) {
            listener = c
            registerBroadcast()
        }
    }

    private fun registerBroadcast() {
        // This guard prevents the receiver and the network callback from being registered twice.
        if (receiverRegistered) return

        val intentFilter =
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        ContextProvider.appContext.registerReceiver(networkBroadcastReceiver, intentFilter)
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        receiverRegistered = true
    }

    private fun unRegisterBroadcast() {
        if (!receiverRegistered) return
        connectivityManager.unregisterNetworkCallback(networkCallback)
        ContextProvider.appContext.unregisterReceiver(networkBroadcastReceiver)
        receiverRegistered = false
    }

    /**
     * The manager is fetched from the application context on every access instead of being stored.
     */
    private val connectivityManager: ConnectivityManager
        get() =
            ContextProvider.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
