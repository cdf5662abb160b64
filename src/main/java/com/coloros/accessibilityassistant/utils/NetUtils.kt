/*
 * Reports whether the device has a usable network connection by asking the system connectivity
 * service through the application-wide context, and offers small UI helpers that react to that
 * answer. checkNetwork and isNetworkAvailable both go through isNetworkConnected, so every check
 * logs its outcome and reads the active network at the moment of the call, with nothing cached
 * between calls.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R

/**
 * 网络判断工具
 *
 */
abstract class NetUtils {
    companion object {

        // 获取网络状态工具类的 TAG
        private val TAG = "NetUtils"

        /**
         * 显示提示弹窗
         *
         */
        fun showDialog(context: Context) {
            val dialog = AlertDialog.Builder(context, R.style.Sau_Dialog).create()
            dialog.show()
        }

        /** Tells the user when there is no network; says nothing otherwise. */
        fun checkNetwork(context: Context) {
            if (!isNetworkConnected()) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show()
            }
        }

        fun isNetworkAvailable(): Boolean = isNetworkConnected()

        /**
         * 获取当前是否连接了网络
         *
         */
        fun isNetworkConnected(): Boolean {
            // If the service is missing or is not a ConnectivityManager, the safe cast falls
            // through to an early false instead of throwing.
            val connectivityManager = AccessibilityApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Connected means three things hold together: an active network exists and is
            // available, isConnected is true, and the state is CONNECTED. An available network
            // that is still connecting logs its type and returns false.
            if (activeNetworkInfo?.isAvailable == true) {
                val type = activeNetworkInfo.type
                if (activeNetworkInfo.isConnected && activeNetworkInfo.state == NetworkInfo.State.CONNECTED) {
                    AppLog.info(TAG, "isNetworkConnected, network is available")
                    return true
                }
                AppLog.info(TAG, "isNetworkConnected, network is not available, network type is $type")
            } else {
                AppLog.info(TAG, "isNetworkConnected, network is not available")
            }
            return false
        }
    }
}

/** Other names callers use for [NetUtils]. */
typealias NetworkUtils = NetUtils
typealias NetworkUtil = NetUtils
