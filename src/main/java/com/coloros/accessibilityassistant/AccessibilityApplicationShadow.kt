/*
 * Sets up the application by running the translation, summary, module, quick-translate, component
 * and kit-runtime initializers, clearing engines and preparing cloud config control, all before
 * the parent onCreate runs. After that it loads switch function and app data, but only when
 * isSubtitleStatementAgreed() returns false and a network is connected. It then checks tile
 * service state.
 */
package com.coloros.accessibilityassistant

import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.translate.TranslateInitializer
import com.coloros.accessibilityassistant.summary.router.SummaryApp
import com.oplus.accessibilityassistant.aikit.runtime.router.KitRuntimeApp
import componentinit.ComponentInitApp
import moduleinit.ModuleInitApp
import qtranslate.QuickTranslateApp

/**
 * AccessibilityApplicationShadow
 */
class AccessibilityApplicationShadow : AccessibilityApplication() {
    override fun onCreate() {
        TranslateInitializer.init(this)
        SummaryApp.onCreate()

        ModuleInitApp.onCreate()
        EngineCleaner.INSTANCE.clearEngine()

        QuickTranslateApp.onCreate()

        ComponentInitApp.onCreate()
        KitRuntimeApp.onCreate()

        // Cloud config control is prepared before the switch-data loads below, which go through
        // the same SmartVoiceDataManger.
        SmartVoiceDataManger.initCloudConfigCtrl()

        // The parent onCreate is called last among the setup steps, so it runs after every
        // initializer above.
        super.onCreate()

        // Local switch data is loaded only once the subtitle statement has been agreed and a
        // network is available.
        if (!SubtitlePrefDb.isSubtitleStatementAgreed() &&
            NetUtils.isNetworkConnected()) {
            // 初始化本地配置
            SmartVoiceDataManger.loadSwitchFunctionData()
            SmartVoiceDataManger.loadSwitchAppData()
        }
        // 检查TileService的使用状态
        SmartVoiceDataManger.handleTileService()
    }
}
