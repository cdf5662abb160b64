/*
 * Holds the SDK's remote configuration, starting from the copy stored in shared preferences and
 * refreshed from the core app's provider once it expires. Every getter except expireTime first
 * calls queryIfExpired, which returns at once and, if the data has expired, queries again on
 * TraceUtil.commonExecutor. Callers therefore get the current, possibly stale, value and see a
 * refresh only on a later read. A successful query replaces configData, marks the core as
 * available, saves the data, applies its log switch and notifies listener.
 */
package com.oplus.utrace.sdk.internal

import android.content.Context
import com.oplus.utrace.lib.SdkConfigData
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.Providers
import com.oplus.utrace.utils.SharedPreferencesUtil
import com.oplus.utrace.utils.TraceUtil
import com.oplus.utrace.utils.submitSafe
import java.util.Date

object SdkConfig {
    private const val TAG = "UTrace.Sdk.SdkConfig"
    private const val KEY_SDK_CONFIG_DATA = "key_sdk_config_data"

    /**
     * Becomes true only after a query returns usable data, and false when a check finds no
     * context; it starts false even when a stored copy is loaded.
     */
    private var coreState = false
    @Volatile
    internal var configData = loadFromSp()

    /**
     * Falls back to SdkConfigData with expireTime 0 when there is no context, no stored text, or
     * parsing yields nothing; only a parsed copy changes Logs.debuggable.
     */
    private fun loadFromSp(): SdkConfigData {
        val context = UTraceApp.context
        val data = context
            ?.let {
                val json = SharedPreferencesUtil.getString(it, KEY_SDK_CONFIG_DATA)
                    ?.takeIf(String::isNotBlank)
                json?.let { str -> SdkConfigData.createFromJSONString(str) }
                    ?.also { result -> Logs.debuggable = result.logsDebuggable }
            } ?: SdkConfigData(expireTime = 0L)
        Logs.d(TAG) { "loadFromSp() result=$data expireTime=(${Date(data.expireTime)})" }
        return data
    }

    private fun saveToSp(data: SdkConfigData) {
        val context = UTraceApp.context
        if (context != null) {
            SharedPreferencesUtil.putString(
                context, KEY_SDK_CONFIG_DATA, data.toJSONString()
            )
        }
    }

    private fun queryIfExpired() {
        val context = UTraceApp.context ?: let {
            Logs.d(TAG, "queryIfExpired() context==null ==> coreState=false")
            coreState = false
            return
        }
        // The expiry is checked again inside the task because several reads can queue tasks before
        // the first one finishes; the later tasks skip once the data is fresh.
        if (configData.isExpired) {
            TraceUtil.commonExecutor.submitSafe {
                if (configData.isExpired) {
                    val receive = querySdkConfig(context)
                    if (receive != null) {
                        coreState = true
                        configData = receive
                        Logs.i(TAG, "queryIfExpired() changed receive=$receive " +
                                "coreState=$coreState expireTime=(${Date(receive.expireTime)})"
                        )
                        configDataChanged()
                    } else {
                        // On failure the old settings stay, but the expiry is reset to that of a
                        // default SdkConfigData, which decides when the next query is tried.
                        configData = configData.copy(
                            expireTime = SdkConfigData().expireTime,
                        )
                        Logs.i(TAG, "queryIfExpired() unchanged configData=$configData " +
                                "coreState=$coreState expireTime=(${Date(configData.expireTime)})")
                    }
                }
            }
        }
    }

    private fun querySdkConfig(context: Context) =
        runCatching {
            Providers.callCoreProvider(context, "query_sdk_config")
                .also {
                    Logs.d(TAG) { "querySdkConfig() result=(${it?.size()})$it" }
                }
                ?.takeIf { !it.isEmpty }
                ?.takeIf {
                    if (it.containsKey("is_valid")) {
                        it.getBoolean("is_valid", false)
                    } else {
                        true
                    }
                }
                ?.let { SdkConfigData.createFromBundle(it) }
        }.onFailure { th ->
            Logs.w(TAG, "querySdkConfig() exception=${th.message}", th)
        }
        .getOrNull()

    /**
     * Reflects the outcome of the last query rather than a live check; a query started here
     * updates it only for later reads.
     */
    val coreAvailable: Boolean
        get() = queryIfExpired().let { coreState }

    val isEnabled: Boolean
        get() = queryIfExpired().let { configData.isEnabled }

    /**
     * Reads the value without triggering a refresh.
     */
    val expireTime: Long
        get() = configData.expireTime

    var listener: ISdkConfigListener? = null

    // thread: common
    private fun configDataChanged() {
        // Runs on the executor thread that made the query, so the listener is also called there.
        saveToSp(configData)
        // 应用日志调试模式
        Logs.debuggable = configData.logsDebuggable
        listener?.onSdkConfigChange()
    }

    val bindWindow: Long
        get() = queryIfExpired().let { configData.bindWindow }

    val traceLogCtrl: SdkConfigData.TraceLogCtrl
        get() = queryIfExpired().let { configData.traceLogCtrl }

    val overflow: SdkConfigData.FlowCtrl
        get() = queryIfExpired().let { configData.overflow }

    val overflowPt: Map<String, SdkConfigData.FlowCtrl>
        get() = queryIfExpired().let { configData.flowCtrlPt }

    val hLogCtrl: SdkConfigData.HLogCtrl
        get() = queryIfExpired().let { configData.hLogCtrl }

    val traceCacheMetrics: SdkConfigData.TraceCacheMetrics
        get() = queryIfExpired().let { configData.traceCacheMetrics }
}
