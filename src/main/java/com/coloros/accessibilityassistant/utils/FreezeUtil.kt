/*
 * Drives two vendor power controls and logs failures instead of throwing them. setPocketMode calls
 * setPocketWhenProx by reflection on an instance cached in this object. The other methods call
 * keepBackgroundRunning under the tag "keep" to hold (true) or release (false) background running.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.oplus.app.IOplusProtectConnection
import com.oplus.app.OplusHansFreezeManager
import java.lang.reflect.Method

object FreezeUtil {

    /**
     * Both are filled on the first successful lookup. If the method lookup throws after
     * construction, pocketMethod stays null and the next call builds both again.
     */
    private var powerManager: Any? = null
    private var pocketMethod: Method? = null

    private const val TAG = "FreezeUtil"

    // 设置靠近息屏
    @JvmStatic
    fun setPocketMode(enable: Boolean) {
        AppLog.debug(TAG, "setPocketWhenProx():$enable")
        try {
            if (pocketMethod == null || powerManager == null) {
                val clz = Class.forName("android.os.OplusPowerManager")
                powerManager = clz.getConstructor().newInstance()
                pocketMethod = clz.getDeclaredMethod("setPocketWhenProx", Boolean::class.java)
            }
            // Set on each call, since getDeclaredMethod may return a method that is not public.
            pocketMethod?.isAccessible = true
            pocketMethod?.invoke(powerManager, enable)
        } catch (e: Exception) {
            AppLog.error(TAG, "setPocketWhenProx:${e.message}")
        }
    }

    /**
     * Same release as onServiceDestroy, but for the application context.
     */
    @JvmStatic
    fun releaseAlive() {
        AppLog.debug(TAG, "releaseAlive")
        try {
            OplusHansFreezeManager.getInstance().keepBackgroundRunning(AccessibilityApplication.sContext, "keep", false, MyIOplusProtectConnection())
        } catch (e: Throwable) {
            AppLog.error(TAG, "releaseAlive err ${e.message}")
        }
    }

    // Keeps a bound engine service running in the background, and lets it go when it ends.
    @JvmStatic
    fun onServiceBind(context: Context) { runCatching { OplusHansFreezeManager.getInstance().keepBackgroundRunning(context, "keep", true, MyIOplusProtectConnection()) }.onFailure { AppLog.error(TAG, "onServiceBind err ${it.message}") } }

    @JvmStatic
    fun onServiceDestroy(context: Context) { runCatching { OplusHansFreezeManager.getInstance().keepBackgroundRunning(context, "keep", false, MyIOplusProtectConnection()) }.onFailure { AppLog.error(TAG, "onServiceDestroy err ${it.message}") } }

    /**
     * Each request gets a new connection whose callbacks only log the outcome.
     */
    @Keep
    class MyIOplusProtectConnection : IOplusProtectConnection.Stub() {
        override fun onSuccess() = AppLog.debug(TAG, "onSuccess")
        override fun onTimeout() = AppLog.debug(TAG, "onTimeout")
        override fun onError(errorCode: Int) = AppLog.error(TAG, "onError $errorCode")
    }
}
