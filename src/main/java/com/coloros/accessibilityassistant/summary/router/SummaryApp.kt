/*
 * Registers the summary module with the router at startup, then, unless the feature is disabled,
 * refreshes the scene service configuration off the calling thread.
 */
package com.coloros.accessibilityassistant.summary.router

import com.coloros.accessibilityassistant.router.RouterMap
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.SceneServiceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils

/**
 * 摘要应用初始化。
 *
 * 负责摘要相关的路由注册和配置更新。
 */
object SummaryApp {

    fun onCreate() {
        AppLog.v(TAG, "onCreate")
        registerRouter()

        // Registration runs first, so the module stays registered even when this early return is
        // taken.
        if (VersionUtils.isFeatureDisabled()) return

        ThreadUtils.executeOnPool {
            SceneServiceUtils.updateSceneserviceConfig()
        }
    }

    fun registerRouter() {
        RouterMap.registerSummary(SummaryModule::class.java)
        AppLog.v(TAG, "registerRouterImpl")
    }

    private const val TAG = "SummaryApp"
}
