/*
 * Startup hook that registers KitRuntimeModule's class with RouterMap as the kit runtime, logging
 * each step.
 */
package com.oplus.accessibilityassistant.aikit.runtime.router

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.router.RouterMap

object KitRuntimeApp {
    const val TAG = "KitRuntimeApp"

    fun onCreate() {
        LogUtils.info(TAG, "onCreate")
        // onCreate only logs and delegates, so registration can also be called directly.
        registerRouterImpl()
    }

    fun registerRouterImpl() {
        RouterMap.registerKitRuntime(KitRuntimeModule::class.java)
        LogUtils.info(TAG, "registerRouterImpl")
    }
}
