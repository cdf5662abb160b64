/*
 * Tracks whether any Wi-Fi or cellular network is up and reports connected or disconnected to a
 * NetworkStateListener. The constructor registers one ConnectivityManager callback per transport.
 * Each callback updates its own flag and then calls checkNetwork, which reports disconnected only
 * when both flags are false. The listener is a plain property assigned after construction, so
 * events that arrive before it is set update the flags but notify nobody.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkRequest
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.util.OplusNetworkUtil

class NetworkStateMonitor {

    /**
     * Set only by the registration block. It stays false when the connectivity service is null,
     * because the calls are then skipped without throwing.
     */
    private var registerFailed = false
    private var wifiConnected = false
    private var cellularConnected = false

    var listener: NetworkStateListener? = null
    /**
     * True when registration threw or no listener has been assigned yet.
     */
    val isUnavailable: Boolean
        get() = registerFailed || listener == null

    /**
     * Returns false if the utility throws, so an error is treated as Wi-Fi being down.
     */
    private fun queryWifiState(): Boolean {
        var wifiState = false
        runCatching {
            wifiState = OplusNetworkUtil.isWifiConnected(AccessibilityApplication.sContext)
        }.onFailure {
            AppLog.error(TAG, "getWiFiState failure")
        }.onSuccess {
            AppLog.debug(TAG, "getWiFiState success: $wifiState")
        }
        return wifiState
    }

    init {
        AppLog.debug(TAG, "registerNetworkCallback()")
        val wifiNetworkRequest = NetworkRequest.Builder()
            .addTransportType(TRANSPORT_WIFI)
            .build()
        val cellularNetworkRequest = NetworkRequest.Builder()
            .addTransportType(TRANSPORT_CELLULAR)
            .build()

        val connectivityManager =
            AccessibilityApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val wifiNetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The flag is set before checkNetwork so the listener sees the new state.
                wifiConnected = true
                checkNetwork()
                AppLog.debug(TAG, "onAvailable wifi")
            }

            override fun onLost(network: Network) {
                AppLog.debug(TAG, "onLost wifi")
                // A lost event is ignored while the utility still reports Wi-Fi connected. In that
                // case wifiConnected stays true and the listener is not called.
                if (queryWifiState()) {
                    AppLog.warn(TAG, "onLost: getWiFiState is true return")
                    return
                }
                wifiConnected = false
                checkNetwork()
            }
        }
        val cellularNetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                cellularConnected = true
                checkNetwork()
                AppLog.debug(TAG, "onAvailable cellular")
            }

            override fun onLost(network: Network) {
                cellularConnected = false
                checkNetwork()
                AppLog.debug(TAG, "onLost cellular")
            }
        }

        // If the first registration throws, the second is never attempted. If the second throws,
        // the Wi-Fi callback stays registered even though registerFailed becomes true.
        runCatching {
            connectivityManager?.registerNetworkCallback(
                wifiNetworkRequest, wifiNetworkCallback
            )
            connectivityManager?.registerNetworkCallback(
                cellularNetworkRequest, cellularNetworkCallback
            )
        }.onFailure {
            AppLog.error(TAG, "registerNetworkCallback(),error")
            registerFailed = true
        }.onSuccess {
            AppLog.debug(TAG, "registerNetworkCallback(),success")
            registerFailed = false
        }
    }

    /**
     * Runs on every available or lost event, so onConnected can fire again without a change. For
     * example, losing Wi-Fi while cellular is still up reports connected a second time.
     */
    private fun checkNetwork() {
        AppLog.debug(
            TAG, "checkNetwork , mIsConnectedWIFI = " + wifiConnected +
                ", mIsConnectedCellular = " + cellularConnected +
                ", " + (listener == null)
        )
        if (!cellularConnected && !wifiConnected) {
            listener?.onDisconnected()
        } else {
            listener?.onConnected()
        }
    }

    interface NetworkStateListener {
        fun onConnected()
        fun onDisconnected()
    }

    companion object {
        private const val TAG = "NetConnectionStateMonitor"
    }
}
