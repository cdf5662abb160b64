/*
 * Tracks whether the active network has validated internet access and offers a no-network prompt
 * that links to system settings. A callbackFlow reads the current state, emits it, and installs a
 * ConnectStateListener as the single listener, which registers both a connectivity broadcast
 * receiver and a default-network callback. Each of those re-checks the state in the main scope and
 * calls updateConnected, which passes only real changes to the listener and so into the channel.
 * The flow is held as a StateFlow; closing it clears the listener and unregisters both sources, so
 * connected, listener and receiverRegistered are shared state.
 */
package com.coloros.accessibilityassistant.aikit.common.base.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.provider.Settings
import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ColorUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 网络连接状态的监听
 */
object NetworkMonitor {
    private const val TAG = "NetworkMonitor"

    /**
     * MainScope dispatches on the main thread, so the re-checks launched from the receiver and the
     * callback run one after another there.
     */
    private var scope = MainScope()
    /**
     * Starts as true and holds the last known state that updateConnected compares against.
     */
    private var connected = true
    private var receiverRegistered = false
    private var listener: BooleanCallback? = null

    /**
     * 手动主动触发检测一次网络连接状态
     */
    @JvmStatic
    fun refreshConnectStatus(): Boolean {
        // A manual refresh also notifies the listener when the state differs, so it pushes into an
        // active flow as well.
        val isConnected = isConnected()
        updateConnected(isConnected)
        return isConnected
    }

    /**
     * 判断当前网络的互联网连接是否已验证可用
     */
    @JvmStatic
    private fun isConnected(): Boolean {
        val connectivityManager = getConnectivityManager()
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // A null network or null capabilities counts as disconnected, as does a network that is
        // present but not validated.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
    }

    /**
     * 创建流，监听互联网的连接状态
     */
    private val connectStatusFlow: Flow<Boolean> = callbackFlow {
        LogUtils.i(TAG, "start networkConnectStatusFlow")
        // Stored before the first emission so that later checks compare against the state the
        // subscriber actually received.
        connected = isConnected()
        trySend(connected)
        // Only takes effect when no listener is set; if one already exists it is kept.
        setNetworkChangeListener(ConnectStateListener(channel = channel))
        // Suspends until collection is cancelled, then clears the listener, which unregisters the
        // receiver and the network callback.
        awaitClose {
            LogUtils.i(TAG, "close networkConnectStatusFlow")
            setNetworkChangeListener(null)
        }
    }

    /**
     * 创建流，监听互联网的连接状态
     */
    private val connectStatusState: StateFlow<Boolean> = connectStatusFlow.stateIn(
        scope = scope,
        started = SharingStarted.WhileSubscribed(10000),
        initialValue = connected
    )

    private fun getConnectivityManager(): ConnectivityManager {
        return ContextProvider.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @JvmStatic
    private fun updateConnected(isConnected: Boolean) {
        // Example: connected is true and a check returns false, so false is stored and sent; a
        // second false only logs "same". The listener sees transitions only.
        if (connected != isConnected) {
            connected = isConnected
            LogUtils.i(TAG, "onConnectStateChanged: to $isConnected")
            listener?.onResult(isConnected)
        } else {
            LogUtils.i(TAG, "onConnectStateChanged: same")
        }
    }

    @JvmStatic
    private fun setNetworkChangeListener(callback: BooleanCallback?) {
        LogUtils.i(TAG, "setNetworkChangeListener: $callback")
        when {
            // 都空，不处理
            callback == null && listener == null -> {}

            // null，解除注册
            callback == null && listener != null -> {
                unregisterNetworkReceiver()
                listener = null
            }

            // 非null，但是有旧值
            callback != null && listener != null -> {
            }
            // 新值，注册
            callback != null && listener == null -> {
                // Set before registering; passing null later is the only way to clear it.
                listener = callback
                registerNetworkReceiver()
            }
        }
    }

    private val networkBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The intent's contents are ignored; the state is always re-queried from the active
            // network.
            scope.launch {
                updateConnected(isConnected())
            }
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        /**
         * 网络能力变化时调用（例如互联网能力可用或不可用）
         */
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // The callback's capabilities are not used; the state is recomputed from the active
            // network.
            scope.launch {
                updateConnected(isConnected())
            }
        }
    }

    private class ConnectStateListener(
        private val channel: SendChannel<Boolean>
    ): BooleanCallback {
        override fun onResult(isSuccess: Boolean) {
            LogUtils.i(TAG, "network change")
            // trySend does not suspend, and its result is ignored.
            channel.trySend(isSuccess)
        }
    }

    private fun registerNetworkReceiver() {
        if (receiverRegistered) return

        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        ContextProvider.appContext.registerReceiver(networkBroadcastReceiver, filter)
        // Both sources are registered, so one change may trigger two checks; updateConnected drops
        // the duplicate.
        getConnectivityManager().registerDefaultNetworkCallback(networkCallback)
        receiverRegistered = true
    }

    private fun unregisterNetworkReceiver() {
        if (!receiverRegistered) return

        getConnectivityManager().unregisterNetworkCallback(networkCallback)
        ContextProvider.appContext.unregisterReceiver(networkBroadcastReceiver)
        receiverRegistered = false
    }

    /**
     * 跳转到设置的主页面
     */
    fun jumpToSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_SETTINGS)
            // NEW_TASK lets a non-activity context start the page; any failure to start it is
            // caught and logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } catch (t: Throwable) {
            LogUtils.e(TAG, "jumpToSettings start net Settings page fail e:$t")
        }
    }

    /**
     * 没有网络时的提示
     */
    fun showNoNetworkTip(context: Context) {
        val actionName = context.getString(R.string.no_network_tip)
        val settings = context.getString(R.string.setting_text)

        val kitSnackBar = KitSnackBar(ColorUtils.createThemedContext(context, false), actionName, settings)
            .setActionListener {
                jumpToSettings(context)
            }

        // Shown through the main scope, so this can be called from any thread.
        ContextProvider.mainScope.launch {
            kitSnackBar.show()
        }
    }
}
