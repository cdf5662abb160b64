/*
 * Keeps the call-summary feature's state in sync across local preferences, system settings and the
 * AI unit service, and answers whether the feature can run. Read-only checks such as
 * isAigcAuthorized, isAiModeDownloadSuccess, getSummaryStatement and getAttachmentFunctionState
 * combine into switch answers. syncCallSummarySwitch writes the combined answer to
 * Settings.System, and syncSummarySwitchAsync then broadcasts it inside the app. The support
 * checks read AI unit scene or detect data first and only ask for a config update when support is
 * missing and the shared 12-hour throttle has passed. The detect and scene results are mirrored
 * into Settings.Global on the thread pool.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.util

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ForegroundActivity
import com.coloros.accessibilityassistant.utils.PreferenceStore
import com.coloros.accessibilityassistant.utils.ThreadResources
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.oplus.aiunit.core.data.DetectData
import com.oplus.aiunit.core.data.DownloadType
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.RequestCallback
import com.oplus.aiunit.toolkits.callback.SettingsCallback
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.providers.AppSettings
import java.util.Locale

/**
 * 摘要开关、区域、单元与工具类宿主
 */
internal object SettingUtils {

    private const val SUMMARY_TAG = "SettingUtils"

    /**
     * Preference keys. The statement and state keys are read by the switch checks and written by
     * the setters, reset and restore paths below. The config-time key is shared by
     * checkAiSummarySupport and isSupportVoiceSummary, so an update started by either one
     * throttles both.
     */
    private const val KEY_ATTACHMENT_FUNCTION_STATEMENT = "attachment_function_statement"
    private const val KEY_ATTACHMENT_FUNCTION_STATE = "attachment_function_state"
    private const val KEY_UPDATE_AI_UNIT_CONFIG_TIME = "update_aiunit_config_time"
    private const val KEY_PRIVACY_STATE_SAVED = "privacy_state_saved"

    private var stateCache: MutableMap<Boolean, Boolean> = LinkedHashMap()
    private var summaryCache: MutableMap<Any, Any> = LinkedHashMap()

    /**
     * Null means not yet known. It stays null if the feature lookup throws or no content resolver
     * is available, so hasDisableCallSummaryFeature tries again on its next call.
     */
    private var disableCallSummaryCache: Boolean? = null

    /**
     * Built once, on the first getRegion call, from the app's own manifest meta-data. If
     * getApplicationInfo throws, the exception reaches the caller of getRegion and the value is
     * not stored, so the next access runs the lookup again.
     */
    private val regionLazy = lazy {
        val applicationInfo = AccessibilityApplication.sContext.packageManager
            .getApplicationInfo(
                AccessibilityApplication.sContext.packageName,
                PackageManager.GET_META_DATA
            )
        val region = applicationInfo.metaData.getString("call_summary_region", "")
        AppLog.debug(SUMMARY_TAG, "supportCallSummaryRegion=$region")
        region
    }

    /** True when the system reports low memory, so the on-device AI unit may not run. */
    @JvmStatic
    fun isAiUnitLowMemory(context: Context = AccessibilityApplication.sContext): Boolean {
        // getMemoryInfo fills this object in place. If the ActivityManager service is missing, the
        // elvis return reports no low memory.
        val info = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java)?.getMemoryInfo(info) ?: return false
        return info.lowMemory
    }

    @JvmStatic
    fun getCallSummaryState(context: Context = AccessibilityApplication.sContext): Int {
        val fallback = 1
        // Any Throwable from the AI unit lookup is logged and turns into the fallback 1. Callers
        // therefore cannot tell a failed lookup from a real state of 1.
        return try {
            val detect = AISettings.getDetectData(
                context,
                DownloadAiManager.getAsrSceneName()
            )
            val state = detect.state
            AppLog.info(SUMMARY_TAG, "getCallSummaryState: $state")
            state
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "getCallSummaryState, error: ${error.message}")
            fallback
        }
    }

    @JvmStatic
    fun notifyAvailable(callback: (Boolean) -> Unit) {
        callback(
            true
        )
    }

    /** ai相关单元，是否已下载，授权 */
    @JvmStatic
    fun isUnitSupported(fromType: Int = 2): Boolean {
        // Both checks call the AI unit service on every call, with no caching. fromType only goes
        // into the log and does not change the result.
        val isAigcAuthorized = isAigcAuthorized()
        val isAiModeDownloaded = isAiModeDownloadSuccess()
        AppLog.debug(
            SUMMARY_TAG,
            "isUnitSupported fromType : $fromType , isAiModeDownloadSuccess : $isAiModeDownloaded"
        )
        return isAigcAuthorized && isAiModeDownloaded
    }

    @JvmStatic
    fun isUseOfflineModel(context: Context = AccessibilityApplication.sContext): Boolean {
        var isRunTypeOffline = false
        // If getDetectData throws, isRunTypeOffline stays false, so a failed lookup means the
        // online model.
        try {
            val detect = AISettings.getDetectData(context, "aigc_call_summary")
            val isAvailable = detect.isAvailable
            AppLog.info(SUMMARY_TAG, "isUseOfflineModel isAvailable: $isAvailable")
            // every run type other than 1 counts as offline
            isRunTypeOffline = detect.runType != 1
            AppLog.info(
                SUMMARY_TAG,
                "isUseOfflineModel:$isRunTypeOffline runType: ${detect.runType}"
            )
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "isUseOfflineModel, error: ${error.message}")
        }
        var result = isRunTypeOffline
        // An open record session overrides the offline answer. Example: runType 2 gives true, but
        // it becomes false while ApplicationMutualExclusionControl reports a record session open.
        if (result && ApplicationMutualExclusionControl.isRecordSessionOpen()) {
            AppLog.error(SUMMARY_TAG, "isUseOfflineModel, checkSummaryThirdPartCallOpen")
            result = false
        }
        return result
    }

    @JvmStatic
    fun isFeatureEnabled(): Boolean {
        return true
    }

    @JvmStatic
    fun isPowerSaveMode(): Boolean {
        // Settings.System.getInt without a default throws when the key is absent, so a missing
        // setting is caught and reported as not in power-save mode. Only the value 1 counts as on.
        return try {
            val state = Settings.System.getInt(
                AccessibilityApplication.sContext.contentResolver,
                "super_powersave_mode_state"
            )
            AppLog.debug(SUMMARY_TAG, "isPowerSaveMode: $state")
            state == 1
        } catch (error: Throwable) {
            AppLog.debug(SUMMARY_TAG, "isPowerSaveMode: error ${error.message}")
            false
        }
    }

    @JvmStatic
    fun isCallSummaryModelDownloaded(context: Context = AccessibilityApplication.sContext): Boolean {
        // True only when the reported state equals 900. A failed lookup returns the fallback 1, so
        // it reads as not downloaded.
        val summaryState = getCallSummaryState(AccessibilityApplication.sContext)
        return summaryState == 900
    }

    @JvmStatic
    fun isCallSummarySupported(): Boolean {
        return if (VersionUtils.isFeatureDisabled()) {
            checkSupport(DownloadAiManager.getSmartVoiceSceneName(), false)
        } else {
            checkSupport(DownloadAiManager.getSmartVoiceSceneName())
        }
    }

    @JvmStatic
    fun isThirdSupportCallSummary(): Boolean {
        // Reads meta-data from another installed package. If that package is absent,
        // getApplicationInfo throws, and the catch reports no support.
        return try {
            val applicationInfo = AccessibilityApplication.sContext.packageManager
                .getApplicationInfo("com.oplus.audiomonitor", PackageManager.GET_META_DATA)
            val support = applicationInfo.metaData.getBoolean("third_call_summary_support", false)
            AppLog.debug(SUMMARY_TAG, "isThirdSupportCallSummary(),support:$support")
            support
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "isThirdSupportCallSummary(),error ${error.message}")
            false
        }
    }

    @JvmStatic
    fun isRegionSupportCallSummary(): Boolean {
        // Builds where VersionUtils.isFeatureDisabled() is false skip the region check and always
        // allow the feature.
        if (!VersionUtils.isFeatureDisabled()) {
            AppLog.info(
                SUMMARY_TAG,
                "isRegionSupportCallSummary, isExport false"
            )
            return true
        }
        val country = Locale.getDefault().country
        val region = getRegion()
        // This is a substring match on the manifest region string, ignoring case. Example: with a
        // region of "IN,ID" and the default locale country "id", found is true.
        val found = region.contains(country, ignoreCase = true)
        AppLog.debug(
            SUMMARY_TAG,
            "isRegionSupportCallSummary=$found currentRegion=$country"
        )
        return found
    }

    /**
     * Marks that the user has been through the AI call privacy sheet, so later checks go straight
     * to the remaining steps.
     */
    @JvmStatic
    fun savePrivacyState() {
        PreferenceStore.write(KEY_PRIVACY_STATE_SAVED, true)
    }

    /**
     * The user notice was agreed: the privacy sheet counts as gone through (a later privacy flow
     * goes straight to its remaining steps) and the AI summary statement is stored, switch on.
     */
    @JvmStatic
    fun markPrivacyAgreed() {
        savePrivacyState()
        setSummarySwitchStatement(true)
    }

    @JvmStatic
    fun isPrivacyStateSaved(): Boolean {
        return PreferenceStore.read(KEY_PRIVACY_STATE_SAVED, false)
    }

    /**
     * Export builds in a region that supports call summary keep it open whatever the switch says.
     */
    @JvmStatic
    fun isOverseaRegionNeedForceOpen(): Boolean {
        // isRegionSupportCallSummary returns true whenever the feature flag is off, but the first
        // operand already rules that case out. So the result is exactly the meta-data region match
        // on builds where the flag is on.
        return VersionUtils.isFeatureDisabled() && isRegionSupportCallSummary()
    }

    @JvmStatic
    fun isCallSummaryReady(): Boolean {
        // Uses getSummaryStatement with fromType 0, which always reads the stored preference,
        // together with isUnitSupported's authorization and download checks.
        return getSummaryStatement() && isUnitSupported()
    }

    @JvmStatic
    fun hasDisableCallSummaryFeature(): Boolean {
        // The feature lookup runs only until it succeeds once. After that the cached Boolean is
        // returned without any provider call. While the cache is null the method returns false.
        if (disableCallSummaryCache == null) {
            try {
                val contentResolver = AccessibilityApplication.sContext.contentResolver
                if (contentResolver != null) {
                    disableCallSummaryCache = AppFeatureProviderUtils.isFeatureSupport(
                        contentResolver,
                        "oplus.ai.call_summary.disable"
                    )
                }
            } catch (error: Throwable) {
                AppLog.error(SUMMARY_TAG, "hasDisableCallSummaryFeature(),error")
            }
        }
        AppLog.error(SUMMARY_TAG, "hasDisableCallSummaryFeature(), $disableCallSummaryCache")
        return disableCallSummaryCache == true
    }

    @JvmStatic
    fun isKeyguardLocked(): Boolean {
        // The cast assumes the keyguard service is always present. A null service would throw here
        // instead of reading as unlocked.
        val keyguardManager =
            AccessibilityApplication.sContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isKeyguardLocked
    }

    @JvmStatic
    fun clearSubtitleOnKeyguardLocked() {
        // Subtitle settings and the foreground activity state are reset only while the keyguard is
        // locked. When unlocked this method does nothing.
        if (isKeyguardLocked()) {
            SubtitlePrefDb.resetSubtitleSettings(false)
            ForegroundActivity.resetState()
        }
    }

    @JvmStatic
    fun setCallSummarySettingStatus(value: Boolean) {
        AppLog.info(SUMMARY_TAG, "setCallSummarySettingStatus: $value")
        // The combined switch is stored as 1 or 0 under accessibility_user_notice. A failed write,
        // for example one without permission, is only logged.
        try {
            Settings.System.putInt(
                AccessibilityApplication.sContext.contentResolver,
                "accessibility_user_notice",
                if (value) 1 else 0
            )
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "syncCallSummarySwitchToSystem error: ${error.message}")
        }
    }

    @JvmStatic
    fun syncSummarySwitchAsync(fromType: Int = 1) {
        // Runs on the thread pool: it writes the system setting and then posts the in-app
        // broadcast to the main thread.
        ThreadUtils.executeOnPool { syncSummarySwitchNow(fromType) }
    }

    @JvmStatic
    fun syncSummarySwitchDelayed(fromType: Int = 1) {
        // Runs only the system-setting write on the thread pool. Unlike syncSummarySwitchAsync, it
        // sends no in-app broadcast.
        ThreadUtils.executeOnPool { syncSummarySwitchNowDelayed(fromType) }
    }

    @JvmStatic
    fun getSummaryStatement(fromType: Int = 0): Boolean {
        var isSubtask = false
        // With fromType 2 on a build where the feature flag is on, the statement counts as agreed
        // without reading the preference. Every other case reads the stored value, which defaults
        // to false.
        if (fromType == 2 && VersionUtils.isFeatureDisabled()) {
            isSubtask = true
        } else {
            isSubtask = PreferenceStore.read(
                KEY_ATTACHMENT_FUNCTION_STATEMENT,
                false
            )
        }
        return isSubtask
    }

    @JvmStatic
    fun getCallSummarySwitchStatus(fromType: Int = 1): Boolean {
        AppLog.info(SUMMARY_TAG, "getCallSummarySwitchStatus() fromType ： $fromType")
        val summaryFunction = getAttachmentFunctionState(fromType)
        // The switch counts as on only while isSubtitleStatementAgreed returns false, because the
        // value is negated here. The same negation appears in every switch check of this object.
        val subtitleStatement = !SubtitlePrefDb.isSubtitleStatementAgreed()
        val summaryStatement = getSummaryStatement(fromType)
        val unitSupported = isUnitSupported(fromType)
        AppLog.info(
            SUMMARY_TAG,
            "summarySwitch: $summaryFunction, subtitleStatement: $subtitleStatement, summaryStatement: $summaryStatement, isUnitSupport: $unitSupported"
        )
        // This is the same four-way AND as getSummaryRealSwitchStatus and syncCallSummarySwitch,
        // so a change to one condition must be made in all three. Only the default fromType and
        // the logging differ.
        return summaryFunction && subtitleStatement && summaryStatement && unitSupported
    }

    @JvmStatic
    fun getAttachmentFunctionState(fromType: Int = 1): Boolean {
        var isSubtask = false
        // Follows the same fromType 2 rule as getSummaryStatement, but it reads the function-state
        // key, and its default fromType is 1 rather than 0.
        if (fromType == 2 && VersionUtils.isFeatureDisabled()) {
            isSubtask = true
        } else {
            isSubtask = PreferenceStore.read(
                KEY_ATTACHMENT_FUNCTION_STATE,
                false
            )
        }
        return isSubtask
    }

    @JvmStatic
    fun saveDetectAvailable(detectInfo: DetectData) {
        // Returns at once. The Settings.Global write happens later on the thread pool.
        saveDetectAvailableAsync(detectInfo)
    }

    @JvmStatic
    fun setAttachmentFunctionState(
        value: Boolean,
        updateSettings: Boolean = false
    ) {
        // The updateSettings flag is passed straight to PreferenceStore.write. The reset path sets
        // it to true, while the default write leaves it false.
        PreferenceStore.write(
            KEY_ATTACHMENT_FUNCTION_STATE,
            value,
            updateSettings
        )
    }


    @JvmStatic
    fun setAppCallStateForSidebar(state: Int) {
        // There is no try here, unlike the other setting writers, so a failed Settings.System
        // write throws to the caller.
        Settings.System.putInt(
            AccessibilityApplication.sContext.contentResolver,
            "app_call_state_for_sidebar_from_subtitle",
            state
        )
    }

    @JvmStatic
    fun setCallSummarySupportedLanguageList(msg: String) {
        AppLog.info(SUMMARY_TAG, "setCallSummarySupportedLanguageList $msg")
        try {
            // Stores the string as given, with no parsing or validation. A failure is only logged.
            Settings.System.putString(
                AccessibilityApplication.sContext.contentResolver,
                "call_summary_support_language_list",
                msg
            )
        } catch (error: Throwable) {
            AppLog.error(
                SUMMARY_TAG,
                "syncCallSummarySupportedLanguageList error : ${error.message}"
            )
        }
    }

    @JvmStatic
    fun backRestoreCallSummarySwitchStatement(value: Boolean) {
        AppLog.debug(
            SUMMARY_TAG,
            "backRestoreCallSummarySwitchStatement(), value = $value"
        )
        // A restore writes only the statement key with the default write. It leaves the function
        // state alone, unlike setSummarySwitchStatement(true).
        PreferenceStore.write(
            KEY_ATTACHMENT_FUNCTION_STATEMENT,
            value
        )
    }

    @JvmStatic
    fun setSummarySwitchStatement(
        value: Boolean,
        updateSettings: Boolean = false
    ) {
        // Agreeing to the statement also turns the function state on. Withdrawing it (false)
        // leaves the function state as it was, which is why resetSummaryState clears the function
        // state separately.
        if (value) {
            setAttachmentFunctionState(
                true,
                updateSettings
            )
            AppLog.debug(
                SUMMARY_TAG,
                "setSummarySwitchStatement(), summary switch open"
            )
        }
        AppLog.debug(
            SUMMARY_TAG,
            "setSummarySwitchStatement(), value = $value"
        )
        PreferenceStore.write(
            KEY_ATTACHMENT_FUNCTION_STATEMENT,
            value,
            updateSettings
        )
    }

    /**
     * Answers whether the user has agreed to the AI summary statement.
     */
    @JvmStatic
    fun querySummaryAgreement(callback: (Boolean) -> Unit) {
        val agreed = getSummaryStatement()
        AppLog.debug(SUMMARY_TAG, "querySummaryAgreement: $agreed")
        callback(agreed)
    }

    /**
     * Turns the summary off: function state, statement and welcome page are cleared, and the
     * switch is synced to the system.
     */
    @JvmStatic
    fun resetSummaryState() {
        AppLog.debug(SUMMARY_TAG, "resetSummaryState")
        // All three keys are written with updateSettings true before the sync runs. The sync then
        // reads these cleared values, writes 0 to the system setting and broadcasts the change.
        setAttachmentFunctionState(false, true)
        setSummarySwitchStatement(false, true)
        setShowedWelcomePage(false, true)
        syncSummarySwitchAsync()
    }

    /**
     * After the AI privacy is withdrawn, checks off the main thread whether the cloud use behind
     * the summary changed: the summary statement is still agreed while the AI unit is no longer
     * authorized. The answer (whether the summary settings must be reset too) comes on the main
     * thread.
     */
    @JvmStatic
    fun checkUseCloudStatusChange(callback: (Boolean) -> Unit) {
        ThreadUtils.executeOnPool {
            // Runs on the pool because both calls may reach the AI unit service. Example: a stored
            // statement of true and an authorize status other than 1 give true, so the caller is
            // told to reset.
            val shouldReset = getSummaryStatement() && !isAigcAuthorized()
            AppLog.debug(SUMMARY_TAG, "checkUseCloudStatusChange: $shouldReset")
            ThreadUtils.postToMain { callback(shouldReset) }
        }
    }

    @JvmStatic
    fun setShowedWelcomePage(
        value: Boolean,
        updateSettings: Boolean
    ) {
        // The welcome-page flag uses a literal key. It is written here and cleared by
        // resetSummaryState.
        PreferenceStore.write(
            "showed_welcome_page",
            value,
            updateSettings
        )
    }

    @JvmStatic
    fun registerQueueContentObserver(context: Context) {
        try {
            // The observer is created with the work handler, so onChange runs on that handler's
            // thread, not on the main thread.
            val uri = AppSettings.Global.getUriFor("ai::settings::detect::aigc_queue_status")
            val handler = ThreadResources.getWorkHandler()
            val observer = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    // A failed read is treated as status 0, so it never triggers a sync.
                    val status = try {
                        AppSettings.Global.getInt(
                            context.contentResolver,
                            "ai::settings::detect::aigc_queue_status"
                        )
                    } catch (error: Throwable) {
                        AppLog.error(
                            SUMMARY_TAG,
                            "registerQueueContentObserver get setting error: ${error.message}"
                        )
                        0
                    }
                    AppLog.info(SUMMARY_TAG, "registerQueueContentObserver queue status: $status")
                    // Only queue status 3 starts a re-sync, and it runs with fromType 1 on the
                    // thread pool. Any other status is logged and ignored.
                    if (status == 3) {
                        syncSummarySwitchAsync(1)
                    }
                }
            }
            context.contentResolver.registerContentObserver(uri, false, observer)
        } catch (error: Throwable) {
            AppLog.error(
                SUMMARY_TAG,
                "registerQueueContentObserver error: ${error.message}"
            )
        }
    }

    @JvmStatic
    fun getCallSummaryRealSwitchStatus(): Boolean {
        // Unlike the four-way switch checks, this one ignores the stored function state and
        // statement. It needs only the negated subtitle agreement and unit support.
        val subtitleStatement = !SubtitlePrefDb.isSubtitleStatementAgreed()
        val unitSupport = isUnitSupported()
        AppLog.info(
            SUMMARY_TAG,
            "getCallSummaryRealSwitchStatus: , subtitleStatement: $subtitleStatement, isUnitSupport: $unitSupport"
        )
        return subtitleStatement && unitSupport
    }

    @JvmStatic
    fun getSummaryRealSwitchStatus(fromType: Int = 2): Boolean {
        AppLog.info(SUMMARY_TAG, "getSummaryRealSwitchStatus fromType : $fromType")
        val summaryFunction = getAttachmentFunctionState(fromType)
        val subtitleStatement = !SubtitlePrefDb.isSubtitleStatementAgreed()
        val summaryStatement = getSummaryStatement(fromType)
        val unitSupported = isUnitSupported(fromType)
        // Debug logging only. The result is the same AND as getCallSummarySwitchStatus, but the
        // default fromType here is 2.
        if (AppLog.isDebuggable()) {
            AppLog.debug(
                SUMMARY_TAG,
                "getCallSummaryRealSwitchStatus: " +
                    "summarySwitch: $summaryFunction, " +
                    "subtitleStatement: $subtitleStatement, " +
                    "summaryStatement: $summaryStatement, " +
                    "isUnitSupport: $unitSupported"
            )
        }
        return summaryFunction && subtitleStatement && summaryStatement && unitSupported
    }

    @JvmStatic
    fun isSummaryOnlyActive(fromType: Int): Boolean {
        // Does not check unit support or the function state, so it can be true while the AI unit
        // is unauthorized or not downloaded.
        val subtitleStatement = !SubtitlePrefDb.isSubtitleStatementAgreed()
        val summaryStatement = getSummaryStatement(fromType)
        return subtitleStatement && summaryStatement
    }

    @JvmStatic
    fun isOfflineModelInUse(): Boolean {
        return isUseOfflineModel(AccessibilityApplication.sContext)
    }

    @JvmStatic
    fun getRegion(): String {
        // The first call may run a package-manager lookup, and later calls return the cached
        // string.
        return regionLazy.value
    }

    /** ai mode模型是否下载成功 */
    @JvmStatic
    fun isAiModeDownloadSuccess(): Boolean {
        var support = false
        // An exception from getDetectData is logged and reported as not downloaded.
        val detect = try {
            AISettings.getDetectData(
                AccessibilityApplication.sContext,
                "unified_summary"
            )
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "isAiModeDownloadSuccess(), detect error ${error.message}")
            return false
        }
        // The code uses these state numbers as given, without explaining them. Only a state other
        // than 0 and 906, together with at least two data entries, leads to the scene lookup.
        val state = detect.state
        val size = detect.getData().size()
        AppLog.info(
            SUMMARY_TAG,
            "isAiModeDownloadSuccess(), state = $state, size = $size"
        )
        // Example: a state of 900 with one data entry returns false without reading the
        // summary_panel scene.
        if (state != 0 && state != 906 && size >= 2) {
            try {
                val panel =
                    AISettings.getSceneData(AccessibilityApplication.sContext, "summary_panel")
                // A null scene makes the safe call yield null, which never equals DOWNLOAD_NONE,
                // so the result stays false. The same holds when the scene lookup throws, which is
                // caught below.
                if (panel?.downloadType == DownloadType.DOWNLOAD_NONE) {
                    support = true
                }
                val panelSupport = panel?.support
                val downloadType = panel?.downloadType
                AppLog.debug(
                    SUMMARY_TAG,
                    "isAiModeDownloadSuccess support : $panelSupport , type : $downloadType , downloadSuccess : $support"
                )
            } catch (error: Throwable) {
                AppLog.error(SUMMARY_TAG, "isAiModeDownloadSuccess(), error ${error.message}")
            }
        }
        return support
    }

    @JvmStatic
    private fun checkSupport(sceneName: String, fromPanel: Boolean = true): Boolean {
        return true
    }

    @JvmStatic
    fun notifyUnitReady(callback: (Int) -> Unit) {
        callback(1)
    }

    @JvmStatic
    fun isAigcAuthorized(): Boolean {
        // Only an authorize status of exactly 1 counts. Any other value, or an exception, leaves
        // the result false.
        var authorized = false
        try {
            val result =
                AISettings.getAuthorizeStatus(
                    AccessibilityApplication.sContext,
                    "aigc_call_summary"
                )
            authorized = result == 1
            AppLog.debug(SUMMARY_TAG, "getAuthorizeStatus state: $authorized")
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "getAuthorizeStatus, error: ${error.message}")
        }
        return authorized
    }

    @JvmStatic
    fun checkAiSummarySupport(showToast: Boolean = true, callback: (Boolean) -> Unit) {
        // This lookup is outside any try, so an exception from getDetectData reaches the caller
        // and the callback is never invoked.
        var detectData = AISettings.getDetectData(
            AccessibilityApplication.sContext,
            "unified_summary"
        )
        var state = detectData.state
        var data = detectData.getData()
        var isSupport = detectData.isSupport()
        AppLog.info(
            SUMMARY_TAG,
            "isDeviceSupportAISummary(), state = $state, size = ${data.size()}, isSupport = $isSupport"
        )
        // The first detect result is always mirrored to Settings.Global, even when the method goes
        // on to ask for a config update.
        saveDetectAvailableAsync(detectData)
        if (isSupport) {
            callback(true)
            return
        }
        val updateLastTime = PreferenceStore.read(
            KEY_UPDATE_AI_UNIT_CONFIG_TIME,
            0L
        )
        // The elapsed time is measured from the last attempted update. On the first call the
        // stored 0 makes elapsed the whole epoch time, so the update runs. Example: a last attempt
        // 11 hours ago gives 39,600,000 ms, which is below the interval, so the method answers
        // false at once.
        val elapsed = System.currentTimeMillis() - updateLastTime
        if (elapsed < UPDATE_12H_TIME_INTERVAL) {
            AppLog.info(SUMMARY_TAG, "isSupportKitSummary(), update config < 12h")
            if (showToast) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.summary_service_not_available,
                    R.drawable.global_logo
                )
            }
            callback(false)
            return
        }
        // The timestamp is written before the update result is known. A failed or refused update
        // therefore still blocks both support checks for the next 12 hours.
        PreferenceStore.write(
            KEY_UPDATE_AI_UNIT_CONFIG_TIME,
            System.currentTimeMillis()
        )
        checkAiUnitUpdateConfig { result ->
            if (1 == result) {
                detectData = AISettings.getDetectData(
                    AccessibilityApplication.sContext,
                    "unified_summary"
                )
                state = detectData.state
                data = detectData.getData()
                isSupport = detectData.isSupport()
                AppLog.info(
                    SUMMARY_TAG,
                    "isDeviceSupportAISummary(), onSwitch: state = $state, size = ${data.size()}, isSupport = $isSupport"
                )
                saveDetectAvailable(detectData)
                if (!isSupport && showToast) {
                    ViewAnimUtils.showMessageByIdWithDuration(
                        R.string.summary_service_not_available,
                        R.drawable.global_logo
                    )
                }
                callback(isSupport)
            } else {
                callback(false)
            }
        }
    }

    @JvmStatic
    fun checkAiUnitUpdateConfig(callback: (Int) -> Unit) {
        // The callback gets -1 from onError and the raw state from onSwitch. onUI only logs and
        // never invokes the callback.
        AISettings.checkUpdate(
            AccessibilityApplication.sContext,
            true,
            object : SettingsCallback {
                override fun onError(error: Int) {
                    AppLog.error(SUMMARY_TAG, "checkAiUnitUpdateConfig: onError $error")
                    callback(-1)
                }

                override fun onSwitch(state: Int) {
                    AppLog.debug(SUMMARY_TAG, "checkAiUnitUpdateConfig: onSwitch $state")
                    callback(state)
                }

                override fun onUI(any: Int) {
                    AppLog.debug(SUMMARY_TAG, "checkAiUnitUpdateConfig: onUI $any")
                }
            }
        )
    }

    @JvmStatic
    private fun syncSummarySwitchNow(fromType: Int) {
        // The system setting is written first, so the broadcast posted afterwards reports a value
        // that is already stored.
        syncCallSummarySwitch(fromType)
        notifySwitchStatusDelayed()
    }

    @JvmStatic
    private fun syncSummarySwitchNowDelayed(fromType: Int) {
        syncCallSummarySwitch(fromType)
    }

    @JvmStatic
    private fun syncCallSummarySwitch(fromType: Int) {
        // Reads the same four conditions as getCallSummarySwitchStatus, so the stored system value
        // matches what that getter returns for the same fromType.
        val summaryFunction = getAttachmentFunctionState(fromType)
        val subtitleStatement = !SubtitlePrefDb.isSubtitleStatementAgreed()
        val summaryStatement = getSummaryStatement(fromType)
        val unitSupported = isUnitSupported(fromType)
        AppLog.info(
            SUMMARY_TAG,
            "summarySwitch: $summaryFunction, subtitleStatement: $subtitleStatement, summaryStatement: $summaryStatement, isUnitSupport: $unitSupported"
        )
        val agree = summaryFunction && subtitleStatement && summaryStatement && unitSupported
        AppLog.debug(
            SUMMARY_TAG,
            "syncCallSummarySwitchToSystem, isSummaryAgree:$agree $fromType"
        )
        setCallSummarySettingStatus(agree)
    }

    @JvmStatic
    private fun saveDetectAvailableAsync(detectInfo: DetectData) {
        // Every detect-data save goes through the thread pool, so callers never wait for the
        // Settings.Global writes.
        ThreadUtils.executeOnPool { saveDetectAvailableToSetting(detectInfo) }
    }

    @JvmStatic
    private fun saveDetectAvailableToSetting(detectInfo: DetectData) {
        AppLog.info(SUMMARY_TAG, "[saveDetectAvailableToSetting] start")
        try {
            val contentResolver = AccessibilityApplication.sContext.contentResolver
            if (contentResolver != null) {
                val isAvailable = detectInfo.isAvailable
                AppLog.info(
                    SUMMARY_TAG,
                    "[saveDetectAvailableToSetting] isSupport = $isAvailable"
                )
                // The available flag is stored as the string "true" or "false", and the detect
                // state as an int. Both writes sit in one try, so if the first throws, the second
                // is skipped.
                Settings.Global.putString(
                    contentResolver,
                    "unified_summary_available",
                    isAvailable.toString()
                )
                Settings.Global.putInt(
                    contentResolver,
                    "unified_summary_detectState",
                    detectInfo.getState()
                )
            } else {
                AppLog.warn(
                    SUMMARY_TAG,
                    "[saveDetectAvailableToSetting] contentResolver is null, cannot save."
                )
            }
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "[saveDetectAvailableToSetting] error ${error.message}")
        }
    }

    @JvmStatic
    fun saveSceneSupportAsync(isSupport: Boolean) {
        ThreadUtils.executeOnPool { saveSceneSupportToSetting(isSupport) }
    }

    @JvmStatic
    private fun saveSceneSupportToSetting(isSupport: Boolean) {
        AppLog.info(SUMMARY_TAG, "[saveSceneSupportToSetting] start")
        try {
            val context = AccessibilityApplication.sContext
            val contentResolver = context.contentResolver
            if (contentResolver != null) {
                AppLog.info(
                    SUMMARY_TAG,
                    "[saveSceneSupportToSetting] isSupport = $isSupport"
                )
                // After the scene flag is written, the detect data is read again and saved on
                // another pool task. One scene save therefore also refreshes the
                // unified_summary_available and unified_summary_detectState values.
                Settings.Global.putString(
                    contentResolver,
                    "summary_panel_scene_support",
                    isSupport.toString()
                )
                val detectData =
                    AISettings.getDetectData(context, "unified_summary")
                saveDetectAvailableAsync(detectData)
            } else {
                AppLog.warn(
                    SUMMARY_TAG,
                    "[saveSceneSupportToSetting] contentResolver is null, cannot save isSupport = $isSupport"
                )
            }
        } catch (error: Throwable) {
            AppLog.error(SUMMARY_TAG, "[saveSceneSupportToSetting] error ${error.message}")
        }
    }

    /**
     * 在本应用内广播开关状态更新.
     */
    @JvmStatic
    private fun notifyOtherAppSwitchStatus() {
        try {
            AppLog.debug(SUMMARY_TAG, "notifyOtherAppRealSwitchStatus")
            // LocalBroadcastManager delivers only to receivers registered in this process, and the
            // intent is restricted to this app's package.
            LocalBroadcastManager.getInstance(AccessibilityApplication.sContext)
                .sendBroadcast(
                    Intent("com.coloros.accessibilityassistant.UPDATE_SETTING_SWITCH_BROADCAST").setPackage(
                        "com.coloros.accessibilityassistant"
                    )
                )
        } catch (error: Throwable) {
            AppLog.error(
                SUMMARY_TAG,
                "notifyOtherAppRealSwitchStatus error: ${error.message}"
            )
        }
    }

    @JvmStatic
    private fun notifySwitchStatusDelayed() {
        // The broadcast is sent from the main thread after ThreadUtils' delay rather than from the
        // pool thread that ran the sync.
        ThreadUtils.postToMainDelayed { notifyOtherAppSwitchStatus() }
    }

    @JvmStatic
    fun requestAIUnitConfigurationUpdate(block: (() -> Unit)?) {
        AppLog.debug(SUMMARY_TAG, "requestAIUnitConfigurationUpdate:")
        // block runs after any result code, success or not. A caller that needs to know whether
        // the update worked must read the scene data again itself.
        AISettings.requestConfigurationUpdate(
            AccessibilityApplication.sContext,
            object : RequestCallback {
                override fun onResult(result: Int) {
                    AppLog.debug(
                        SUMMARY_TAG,
                        "requestAIUnitConfigurationUpdate: onResult $result"
                    )
                    block?.invoke()
                }
            }
        )
    }

    /**
     * The Boolean return is true only when the summary_panel scene already reports support 1.
     * Every other path returns false, and any later answer arrives only through the callback.
     */
    @JvmStatic
    fun isSupportVoiceSummary(
        showToast: Boolean = true,
        isUpdate: Boolean,
        callback: ((Boolean) -> Unit)? = null
    ): Boolean {
        var supported = false
        val sceneData =
            AISettings.getSceneData(AccessibilityApplication.sContext, "summary_panel")
        val downloadType = sceneData?.downloadType
        val isSupport = sceneData?.support
        if (1 == isSupport) {
            supported = true
        }
        AppLog.info(
            SUMMARY_TAG,
            "isSupportVoiceSummary(), downloadType = $downloadType, isSupport = $isSupport, callback = " +
                (callback != null)
        )
        // With support 1, the scene flag is saved as true and a callback, if given, gets true at
        // once, with no update attempt.
        if (null != isSupport && isSupport == 1) {
            AppLog.info(
                SUMMARY_TAG,
                "isSupportVoiceSummary(), isSupport = $isSupport, need to save."
            )
            saveSceneSupportAsync(true)
            callback?.invoke(true)
        } else if (callback == null) {
            saveSceneSupportAsync(false)
            supported = false
        } else {
            val updateLastTime = PreferenceStore.read(
                KEY_UPDATE_AI_UNIT_CONFIG_TIME,
                0L
            )
            // Shares the 12-hour throttle and timestamp key with checkAiSummarySupport. Inside the
            // window, the method saves false, shows a toast if showToast is set, and calls back
            // false.
            if (System.currentTimeMillis() - updateLastTime < UPDATE_12H_TIME_INTERVAL) {
                AppLog.info(SUMMARY_TAG, "isSupportVoiceSummary(), update config < 12h")
                if (showToast) {
                    ViewAnimUtils.showMessageByIdWithDuration(
                        R.string.summary_service_not_available,
                        R.drawable.global_logo
                    )
                }
                saveSceneSupportAsync(false)
                callback(false)
                supported = false
            } else {
                PreferenceStore.write(
                    KEY_UPDATE_AI_UNIT_CONFIG_TIME,
                    System.currentTimeMillis()
                )
                // isUpdate picks the request path, which re-reads the scene after any result and
                // never shows a toast. Otherwise the checkUpdate path re-reads only on state 1 and
                // may show a toast.
                if (isUpdate) {
                    requestAIUnitConfigurationUpdate {
                        val retryScene =
                            AISettings.getSceneData(
                                AccessibilityApplication.sContext,
                                "summary_panel"
                            )
                        val retryPanelType = retryScene?.downloadType
                        val retryPanelCode = retryScene?.support
                        AppLog.info(
                            SUMMARY_TAG,
                            "isSupportVoiceSummary(), requestAIUnitConfigurationUpdate downloadType = $retryPanelType, isSupport = $retryPanelCode"
                        )
                        val supportPanel = retryPanelCode == 1
                        saveSceneSupportAsync(supportPanel)
                        callback(supportPanel)
                    }
                } else {
                    checkAiUnitUpdateConfig { state ->
                        if (1 == state) {
                            val retryScene =
                                AISettings.getSceneData(
                                    AccessibilityApplication.sContext,
                                    "summary_panel"
                                )
                            val retryPanelType = retryScene?.downloadType
                            val retryPanelCode = retryScene?.support
                            AppLog.info(
                                SUMMARY_TAG,
                                "isSupportVoiceSummary(), checkAiUnitUpdateConfig downloadType = $retryPanelType, isSupport = $retryPanelCode"
                            )
                            // A missing scene or a support value other than 1 counts as
                            // unsupported, so the toast shows whenever showToast is set.
                            if (showToast && (retryPanelCode == null || retryPanelCode != 1)) {
                                ViewAnimUtils.showMessageByIdWithDuration(
                                    R.string.summary_service_not_available,
                                    R.drawable.global_logo
                                )
                            }
                            val supportPanel = retryPanelCode == 1
                            saveSceneSupportAsync(supportPanel)
                            callback(supportPanel)
                        } else {
                            saveSceneSupportAsync(false)
                            callback(false)
                        }
                    }
                }
                supported = false
            }
        }
        return supported
    }

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, the minimum gap between config update attempts in both
     * support checks.
     */
    private const val UPDATE_12H_TIME_INTERVAL = 12 * 60 * 60 * 1000
}
