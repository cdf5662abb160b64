/*
 * Keeps a per-package registry of client callbacks and the kit names each package uses, and passes
 * kit events out to them. Entries are created either by registerBinderCallback, which supplies a
 * callback, or by refreshBinderWrapMap, which supplies only a kit name and leaves the callback
 * null. When an entry already exists, each of these paths fills in what the other left out. Error,
 * data and user events go to entries whose kit set holds the kit or scene name, and state changes
 * also require a matching package. Removing or clearing entries first sends onForceStop to the
 * affected callbacks, and every client call is caught and logged.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import java.util.concurrent.ConcurrentHashMap

object BusinessBinderManager {

    private val TAG = "BusinessBinderManager"

    // 最大可用binder个数
    const val MAX_BINDER_COUNT = 15
    // binder回调记录器
    private val binderCallbackMap = ConcurrentHashMap<String, BinderCallbackWrap>()

    @JvmStatic
    fun getBinderCallPackages(): Set<String> {
        // Live key-set view backed by the map, so it changes as packages register or are removed.
        return binderCallbackMap.keys
    }

    @JvmStatic
    fun getBinderCallbacks(): MutableCollection<BinderCallbackWrap> {
        // Live values view backed by the map; changes made through it change the registry.
        return binderCallbackMap.values
    }

    @JvmStatic
    fun getBinderCallback(callPackage: String): BinderCallbackWrap? {
        return binderCallbackMap[callPackage]
    }

    @JvmStatic
    fun clearBindCallbackMap() {
        // Every callback is told of the force stop while the entries still exist; clearing first
        // would leave nothing to notify.
        onForceStopWithdraw(null)
        binderCallbackMap.clear()
    }

    @JvmStatic
    fun getBinderCallbackMapKeyCount(): Int {
        return binderCallbackMap.keys.size
    }

    @JvmStatic
    fun onKitError(kitName: String, code: Int, errorMsg: String?) {
        binderCallbackMap.entries.forEach { entry ->
            val binderCallbackWrap = entry.value
            // An entry with a null kit set gives null here, not true, so it is skipped; an error
            // reaches every package that uses the kit.
            if (binderCallbackWrap.kitNameSet?.contains(kitName) == true) {
                LogUtils.logDebug(
                    TAG, "kitName: ${kitName}, code: ${code}, errorMsg: ${errorMsg}")
                runCatching {
                    binderCallbackWrap.callBack?.onSummaryKitError(kitName, code, errorMsg)
                }.onFailure { e ->
                    LogUtils.logWarn(TAG, "onKitError: kitName: ${kitName}, error: $e")
                }
            }
        }
    }

    @JvmStatic
    fun onKitStateChange(kitName: String, state: Int, callPackage: String = "") {
        binderCallbackMap.entries.forEach { entry ->
            val caller = entry.key
            val binderCallbackWrap = entry.value
            LogUtils.logDebug(TAG, "onKitStateChange: kitNameSet: ${binderCallbackWrap.kitNameSet}, state: $state  caller: $caller")
            // Unlike onKitError, delivery needs both the kit name and an exact package match, so
            // one state change reaches at most one client.
            if (binderCallbackWrap.kitNameSet?.contains(kitName) == true && callPackage == caller) {
                LogUtils.logDebug(TAG, "onKitStateChange: kitName: $kitName, state: $state")
                runCatching {
                    binderCallbackWrap.callBack?.onSummaryKitStateChange(kitName, state)
                }.onFailure { e ->
                    LogUtils.logWarn(TAG, "onKitStateChange: kitNameSet: ${binderCallbackWrap.kitNameSet}, error: $e")
                }
            }
        }
    }

    @JvmStatic
    fun registerBinderCallback(callPackage: String, callback: ISummaryKitServiceCallback, callbackRegisterTime: Long) {
        LogUtils.logDebug(TAG, "registerBinderCallback, callPackage: $callPackage, callback: $callback")

        // The existing entry may have been created by refreshBinderWrapMap with no callback; swap
        // in the callback and stamp both times, keeping createTime and the kit set.
        if (binderCallbackMap[callPackage] != null) {
            binderCallbackMap[callPackage]?.callBack = callback
            binderCallbackMap[callPackage]?.refreshTime = callbackRegisterTime
            binderCallbackMap[callPackage]?.callBackRegisterTime = callbackRegisterTime
        } else {
            // A new entry starts with an empty kit set, and its refreshTime stays 0 until
            // refreshBinderWrapMap or refreshBinderCallbackTime runs.
            val binderCallbackWrap = BinderCallbackWrap()
            binderCallbackWrap.callBack = callback
            binderCallbackWrap.createTime = callbackRegisterTime
            binderCallbackWrap.callBackRegisterTime = callbackRegisterTime
            binderCallbackMap[callPackage] = binderCallbackWrap
        }
    }

    @JvmStatic
    fun refreshBinderCallbackTime(callPackage: String) {
        val binderCallbackWrap = binderCallbackMap[callPackage]
        // Unknown packages are ignored; no entry is created.
        binderCallbackWrap?.apply {
            refreshTime = System.currentTimeMillis()
        }
    }

    @JvmStatic
    fun refreshBinderWrapMap(callPackage: String, kitName: String) {
        LogUtils.logDebug(TAG, "refreshBinderWrapMap, callPackage: $callPackage, kitName: $kitName")

        // HashSet ignores duplicates, so repeating the same kit name only refreshes the time.
        if (binderCallbackMap[callPackage] != null) {
            binderCallbackMap[callPackage]?.also {
                it.refreshTime = System.currentTimeMillis()
            }
            binderCallbackMap[callPackage]?.kitNameSet?.add(kitName)
        } else {
            // Placeholder entry with no callback and callBackRegisterTime 0: matched events are
            // logged but reach nobody until registerBinderCallback supplies one.
            val binderCallbackWrap = BinderCallbackWrap()
            binderCallbackWrap.callBack = null
            binderCallbackWrap.createTime = System.currentTimeMillis()
            binderCallbackMap[callPackage] = binderCallbackWrap
            binderCallbackMap[callPackage]?.kitNameSet?.add(kitName)
        }
    }

    @JvmStatic
    fun removeBinderCallback(callPackage: String) {
        LogUtils.logDebug(TAG, "removeBinderCallback")
        // Notify this package's callback before removal, since afterwards its entry can no longer
        // be found.
        onForceStopWithdraw(callPackage)
        binderCallbackMap.remove(callPackage)
    }

    fun onDataEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? {
        binderCallbackMap.entries.forEach { entry ->
            val binderCallbackWrap = entry.value
            if (binderCallbackWrap.kitNameSet?.contains(sceneName) == true) {
                LogUtils.logDebug(TAG, "kitName: ${sceneName}, event: ${event}, bundle: ${bundle}")
                try {
                    // Non-local return out of forEach: the first matching entry that does not
                    // throw decides the result, even when its callback is null or returns null.
                    return binderCallbackWrap.callBack?.onDataEvent(sceneName, event, bundle)
                } catch (e: Throwable) {
                    // 失败时继续尝试下一个匹配的回调
                    LogUtils.logWarn(TAG, "onDataEvent: kitNameSet: ${binderCallbackWrap.kitNameSet} " +
                            "error: $e")
                }
            }
        }
        // Reached only when no entry matches or every matching callback threw.
        return null
    }

    fun onUserEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? {
        binderCallbackMap.entries.forEach { entry ->
            val binderCallbackWrap = entry.value
            if (binderCallbackWrap.kitNameSet?.contains(sceneName) == true) {
                LogUtils.logDebug(TAG, "kitName: ${sceneName}, event: ${event}, bundle: ${bundle}")
                try {
                    // Same selection as onDataEvent: the first matching entry that does not throw
                    // returns, even with a null result.
                    return binderCallbackWrap.callBack?.onUserEvent(sceneName, event, bundle)
                } catch (e: Throwable) {
                    // 失败时继续尝试下一个匹配的回调
                    LogUtils.logWarn(TAG, "onUserEvent: kitNameSet: ${binderCallbackWrap.kitNameSet} " +
                            "error: $e")
                }
            }
        }
        return null
    }

    /**
     * A failure is logged and swallowed here, so a loop over many wrappers goes on to the next
     * one.
     */
    @JvmStatic
    fun onForceStop(binderCallbackWrap: BinderCallbackWrap) {
        LogUtils.logDebug(TAG, "onForceStop...")
        runCatching {
            binderCallbackWrap.callBack?.onForceStop()
        }.onFailure { e ->
            LogUtils.logWarn(TAG, "onForceStop: error: $e")
        }
    }

    @JvmStatic
    fun onForceStopWithdraw(callPackage: String? = null) {
        LogUtils.logDebug(TAG, "onForceStopWithdraw...")
        runCatching {
            // With a package, only that entry is notified, and a throw ends in the outer error
            // log; with null, each entry goes through onForceStop's own guard.
            if (callPackage != null) {
                binderCallbackMap[callPackage]?.callBack?.onForceStop()
            } else {
                for ((_, binderCallbackWrap) in binderCallbackMap) {
                    onForceStop(binderCallbackWrap)
                }
            }
        }.onFailure { e ->
            LogUtils.logError(TAG, "onForceStopWithdraw() error ${e.message}")
        }
    }

}
