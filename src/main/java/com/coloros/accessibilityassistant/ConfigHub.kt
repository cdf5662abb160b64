package com.coloros.accessibilityassistant

import com.coloros.accessibilityassistant.aikit.common.utils.SystemPropUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.oplus.content.OplusFeatureConfigManager

/**
 * Whether the summary cards show a progress bar: the system's fluid cards carry one from OS 15.2
 * on, a device may switch it on by feature, and a debug property forces it.
 */
object ConfigHub {

    fun isProgressSupported(): Boolean = VersionUtils.isAboveOS152()

    fun isProgressEnabled(): Boolean = runCatching {
        OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.summary_card_progress")
    }.onFailure {
        AppLog.error("ConfigHub", "isProgressEnabled error ${it.message}")
    }.getOrDefault(false)

    fun isProgressForced(): Boolean =
        SystemPropUtils.getBooleanProperty("debug.accessibilityassistant.summary_progress", false)
}
