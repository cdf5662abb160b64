/*
 * Keeps the subtitle, summary and smart-voice settings in one singleton, reading and writing most
 * of them through PreferenceStore and a few through ConfigPrefs and Settings.Secure. Language
 * getters map "kr" to "ko" and "jp" to "ja", and the source language is held in memory after its
 * first read, with a stored "auto" resolved to the device locale language. Three Boolean flags are
 * also cached in memory, so reads see a change only when it is written through the setters here.
 * resetSubtitleSettings and restoreSubtitleSettings write opposite values to the same group of
 * switches: the reset also closes all activities and the summary panel, and the restore rebuilds
 * app lists and reloads cloud data when online. Failures when writing Settings.Secure are logged
 * and not rethrown.
 */
package com.coloros.accessibilityassistant.repository

import android.content.Context
import android.provider.Settings
import app.summary.SummaryPanelHolder
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.cloud.SwitchAppEntity
import com.coloros.accessibilityassistant.common.CompatHelper
import com.coloros.accessibilityassistant.subtitle.SubtitleConfig
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.DeviceStateUtil
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.PreferenceStore
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.google.gson.reflect.TypeToken

object SubtitlePrefDb {

    /**
     * Holds the source language after the first read, so later reads skip PreferenceStore;
     * setCachedSourceLanguage(null) forces the next getCachedSourceLanguage to read the stored
     * value again.
     */
    private var cachedSourceLanguage: String? = null
    /**
     * One shared status object that notifyRunningStatusChanged changes and publishes, so a field
     * not set by a call keeps its value from the previous call.
     */
    private var runningStatus = SubtitleConfig()
    private val statementDisagreeKey =
        "subtitle_statement_has_click_disagree" // 用户是否点击过拒绝协议按钮
    /**
     * A null value means not read yet; the first isSmoothSwitchOn fills it and setSmoothSwitch
     * replaces it.
     */
    private var smoothSwitchCache: Boolean? = null // 流畅模式
    private var twoLanguageCache: Boolean? = null // 是否支持双语
    /**
     * Used only while VersionUtils.isFeatureDisabled() is true; the setter sets it to false in the
     * other mode.
     */
    private var fluidCardFirstShowCache: Boolean? = null

    fun setSupportLanguage(supportLanguage: String) {
        PreferenceStore.set("support_language_str", supportLanguage)
    }

    fun getSupportLanguage(): String? {
        // Returns null when nothing has been stored.
        return PreferenceStore.get("support_language_str", null)
    }

    @JvmStatic
    fun setSourceLanguageV1(source: String) {
        AppLog.debug("SubtitlePrefDb", "setSubtitleSourceLanguageV1, source = $source")
        // A value of "auto" is stored as the device locale language. This setter does not touch
        // cachedSourceLanguage, so its value is seen only when the cache is empty and
        // source_language_v2 is empty.
        applyLanguageOrAuto(source) { PreferenceStore.set("source_language", it) }
    }

    @JvmStatic
    fun getCachedSourceLanguage(forceNewApi: Boolean = false): String {
        // Returns "zh" at once, without reading or filling the cache.
        if (forceNewApi) {
            return "zh"
        }
        var language = cachedSourceLanguage
        if (language == null) {
            // Reads source_language_v2 and falls back to the older source_language key, then to
            // the locale language when neither is set. If the value read is "auto", the locale
            // language is saved to source_language_v2 so that later reads find a concrete code.
            language = resolveSourceLanguage(
                { defaultValue ->
                    val sourceV2 = PreferenceStore.get("source_language_v2", "")
                    if (sourceV2.isEmpty()) PreferenceStore.get("source_language", defaultValue) else sourceV2
                }
            ) { PreferenceStore.set("source_language_v2", it) }
            cachedSourceLanguage = language
        }
        return language
    }

    @JvmStatic
    fun setSourceLanguageV2(source: String) {
        AppLog.debug("SubtitlePrefDb", "setSubtitleSourceLanguageV2, source = $source")
        // The cache is updated before the store, so a read right after this call returns the new
        // value even before the preference is read back.
        applyLanguageOrAuto(source) {
            setCachedSourceLanguage(it)
            PreferenceStore.set("source_language_v2", it)
        }
    }

    @JvmStatic
    fun setCachedSourceLanguage(value: String?) {
        cachedSourceLanguage = value
    }

    @JvmStatic
    fun getTargetLanguage(forceNewApi: Boolean = false): String {
        // Not cached and has no "auto" handling: a stored "auto" comes back unchanged, while "jp"
        // comes back as "ja". The older target_language key is used only while target_language_v2
        // is empty.
        return resolveLanguage(forceNewApi) { defaultValue ->
            val targetV2 = PreferenceStore.get("target_language_v2", "")
            if (targetV2.isEmpty()) PreferenceStore.get("target_language", defaultValue) else targetV2
        }
    }

    @JvmStatic
    fun setTargetLanguageV1(target: String) {
        AppLog.debug("SubtitlePrefDb", "setSubtitleTargetLanguageV1, target = $target")
        // Unlike the source setter, "auto" is stored as is.
        PreferenceStore.set("target_language", target)
    }

    @JvmStatic
    fun setTargetLanguageV2(target: String) {
        AppLog.debug("SubtitlePrefDb", "setSubtitleTargetLanguageV2, target = $target")
        PreferenceStore.set("target_language_v2", target)
    }

    /**
     * Passes true as the sync argument for the four switch writes here and for the three
     * SettingUtils writes below.
     */
    @JvmStatic
    fun resetSubtitleSettings(isSimpleReset: Boolean) {
        // Sets the statement to agreed, the opposite of the false that restoreSubtitleSettings
        // writes.
        setSubtitleStatementAgreed(true, true)
        setSmoothPrivateShow(false, true)
        setSmoothSwitch(false, true)
        setFeedbackPermissionStatus(false, true)
        // Only the simple reset clears the summary settings and the welcome-page flag.
        if (isSimpleReset) {
            SettingUtils.setAttachmentFunctionState(false, true)
            SettingUtils.setSummarySwitchStatement(false, true)
            SettingUtils.setShowedWelcomePage(false, true)
            SettingUtils.syncSummarySwitchAsync()
        }
        CompatHelper.clearFeedbackPrivacy()
        SmartVoiceDataManger.rollBackSubtitlePrivacy(true)
        // Runs after the preferences are written, so screens that open later read the reset
        // values.
        CommonUtil.finishAllActivities()
        SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
    }

    @JvmStatic
    fun restoreSubtitleSettings(isSimpleReset: Boolean) {
        // Every call here omits sync, so these writes use the PreferenceStore default, unlike the
        // reset.
        setSubtitleStatementAgreed(false)
        setSmoothPrivateShow(true)
        // Smooth mode is turned back on only when the feature is not disabled.
        setSmoothSwitch(!VersionUtils.isFeatureDisabled())
        setFeedbackPermissionStatus(true)
        // The welcome-page flag cleared by the reset is not set again here.
        if (isSimpleReset) {
            SettingUtils.setAttachmentFunctionState(true)
            SettingUtils.setSummarySwitchStatement(true)
            SettingUtils.syncSummarySwitchAsync()
        }
        // The app lists cleared on reset are rebuilt with their defaults.
        SmartVoiceDataManger.getSmartVoiceApps(filter = false)
        SmartVoiceDataManger.getAutoRecordApps(filter = false)
        // 仅在网络可用时拉取云端开关数据
        if (NetUtils.isNetworkAvailable()) {
            SmartVoiceDataManger.loadSwitchFunctionData()
            SmartVoiceDataManger.loadSwitchAppData()
        }
    }

    @JvmStatic
    fun isSummaryLanguageNotSupported(): Boolean {
        AppLog.debug("SubtitlePrefDb", "getSummaryLanguageNotSupportTips")
        return false
    }

    @JvmStatic
    fun setSystemSwitch(on: Boolean) {
        // On a restricted device the call does nothing, so the stored switch keeps its old value.
        if (DeviceStateUtil.isRestricted()) return
        ConfigPrefs.setSubtitleElpSwitchEnabled(on)
    }

    @JvmStatic
    fun isSubtitleStatementAgreed(): Boolean {
        // The agreement is kept under a different key for each feature mode, so agreeing in one
        // mode does not mark it agreed in the other. An unset key reads as true.
        return if (VersionUtils.isFeatureDisabled()) {
            PreferenceStore.get("subtitle_statement_v7", true)
        } else {
            PreferenceStore.get("subtitle_statement_v8", true)
        }
    }

    @JvmStatic
    fun setSubtitleStatementAgreed(value: Boolean, sync: Boolean = false) {
        if (VersionUtils.isFeatureDisabled()) {
            PreferenceStore.set("subtitle_statement_v7", value, sync)
        } else {
            PreferenceStore.set("subtitle_statement_v8", value, sync)
        }
    }

    @JvmStatic
    fun isTwoLanguageSupported(): Boolean {
        // Reads the preference only on the first call and returns the cached value after that,
        // including a value set by setTwoLanguageSupported.
        return twoLanguageCache ?: run {
            val supported = PreferenceStore.get("support_two_language", false)
            twoLanguageCache = supported
            supported
        }
    }

    @JvmStatic
    fun setTwoLanguageSupported(supported: Boolean) {
        twoLanguageCache = supported
        PreferenceStore.set("support_two_language", supported)
    }

    fun setCardExpanded(value: Boolean) {
        PreferenceStore.set("subtitle_card_show_card_expand", value)
    }

    fun isCardExpanded(): Boolean {
        return PreferenceStore.get("subtitle_card_show_card_expand", true)
    }

    @JvmStatic
    fun getFluidWindowSize(prefix: String): Pair<Int, Int> {
        val floatArray = PreferenceStore.get("subtitle_fluid_window_size_3$prefix", "")
        // A missing value is the empty default and has no "|", giving (-1, -1) as the "not saved"
        // result.
        if (!floatArray.contains("|")) {
            return Pair(-1, -1)
        }
        // For "320|480" the split gives [320, 480], so the result is (320, 480); a negative width
        // such as "-5|10" is read back the same way.
        val result = floatArray.split("|").map { it.toInt() }
        return Pair(result[0], result[1])
    }

    @JvmStatic
    fun setFluidWindowSize(prefix: String, x: Int, y: Int) {
        // Joins both numbers with "|", the separator getFluidWindowSize splits on.
        val floatArray = "$x|$y"
        PreferenceStore.set("subtitle_fluid_window_size_3$prefix", floatArray)
    }

    @JvmStatic
    fun getFluidWindowPositionY(prefix: String): Int {
        // The default is 0 when nothing has been saved for this prefix.
        return PreferenceStore.get("subtitle_fluid_window_position_y$prefix", 0)
    }

    @JvmStatic
    fun setFluidWindowPositionY(prefix: String, y: Int) {
        PreferenceStore.set("subtitle_fluid_window_position_y$prefix", y)
    }

    @JvmStatic
    fun setSmartVoiceSupportedApps(value: String, sync: Boolean = false) {
        // The raw string is stored as given; this object does not parse it.
        PreferenceStore.set("support_apps_smart_voice", value, sync)
    }

    @JvmStatic
    fun getSmartVoiceSupportedApps(): String {
        return PreferenceStore.get(
            "support_apps_smart_voice",
            ""
        )
    }

    @JvmStatic
    fun setAutoRecordSupportedApps(value: String, sync: Boolean = false) {
        PreferenceStore.set("support_apps_auto_record", value, sync)
    }

    @JvmStatic
    fun getAutoRecordSupportedApps(): String {
        return PreferenceStore.get(
            "support_apps_auto_record",
            ""
        )
    }


    @JvmStatic
    fun setFeedbackPermissionStatus(status: Boolean, sync: Boolean = false) {
        PreferenceStore.set("feedback_permission_status", status, sync)
    }

    @JvmStatic
    fun hasFeedbackPermission(): Boolean {
        return PreferenceStore.get("feedback_permission_status", false)
    }

    @JvmStatic
    fun isSmoothSwitchOn(): Boolean {
        // Same lazy pattern as isTwoLanguageSupported: the store is read once and the cache serves
        // later reads.
        return smoothSwitchCache ?: run {
            val enabled = PreferenceStore.get("subtitle_smooth_switch_status", false)
            smoothSwitchCache = enabled
            enabled
        }
    }

    @JvmStatic
    fun setSmoothSwitch(on: Boolean, sync: Boolean = false) {
        // The cache is set before the store, so readers in this process see the new value at once
        // whatever sync is.
        smoothSwitchCache = on
        PreferenceStore.set("subtitle_smooth_switch_status", on, sync)
    }

    @JvmStatic
    fun isSmoothPrivateShow(): Boolean {
        return PreferenceStore.get("subtitle_smooth_private_show", false)
    }

    @JvmStatic
    fun setSmoothPrivateShow(value: Boolean, sync: Boolean = false) {
        PreferenceStore.set("subtitle_smooth_private_show", value, sync)
    }

    /** The summary asks for an abstract and for extracted entities unless switched off. */
    fun isAbstractEnabled(): Boolean = PreferenceStore.get("summary_abstract_enabled", true)

    fun isEntityExtractEnabled(): Boolean = PreferenceStore.get("summary_entity_extract_enabled", true)

    /** Whether recognition drops sensitive words; off unless set. */
    fun isExcludeSensitive(): Boolean = PreferenceStore.get("asr_exclude_sensitive", false)

    fun setOfflineTipEnabled(enabled: Boolean) = PreferenceStore.set("subtitle_offline_tip_enabled", enabled)

    /** The summary languages the server last sent (JSON), and when. */
    fun getSummaryLanguageUpdateTime(): Long = PreferenceStore.get("summary_languages_update_time", 0L)

    fun setSummaryLanguageUpdateTime(time: Long) = PreferenceStore.set("summary_languages_update_time", time)

    fun getSummaryLanguages(): String? = PreferenceStore.get<String?>("summary_languages", null)

    fun setSummaryLanguages(json: String) = PreferenceStore.set("summary_languages", json)

    fun setImageAccessAgreed(agreed: Boolean) = PreferenceStore.set("feedback_image_access_agreed", agreed)

    /** Whether the privacy policy changed since the user last saw it; the statement then lists the updates. */
    fun isPrivacyPolicyUpdated(): Boolean {
        return PreferenceStore.get("privacy_policy_updated", false)
    }

    @JvmStatic
    fun isSubtitleStateUnset(): Boolean {
        return !VersionUtils.isFeatureDisabled()
                && getSubtitleMode() == -1
                && !DeviceStateUtil.isRestricted()
    }

    fun getSubtitleBackgroundAlpha(): Float {
        // With no saved value the background is 95% opaque.
        return PreferenceStore.get("subtitle_bg_alpha", 0.95f)
    }

    fun setBackgroundAlpha(alpha: Float) {
        AppLog.debug("SubtitlePrefDb", "setSubtitleBackgroundAlpha: alpha= $alpha")
        // The value is stored before it is emitted, so anything reading the preference after the
        // emission sees the new alpha.
        PreferenceStore.set("subtitle_bg_alpha", alpha)
        SubtitleStyle.instance.emitSubtitleBackgroundAlpha(alpha)
    }

    fun getSubtitleFontSize(): Int {
        // The default is the ordinal of FontSizeLevel.DEFAULT, so reordering that enum changes the
        // default for users who never chose a size.
        return PreferenceStore.get("subtitle_font_size", SubtitleStyle.FontSizeLevel.DEFAULT.ordinal)
    }

    fun setSubtitleFontSize(size: Int) {
        // Stored first and then emitted, as in setBackgroundAlpha.
        PreferenceStore.set("subtitle_font_size", size)
        SubtitleStyle.instance.emitSubtitleFontSize(size)
    }

    @JvmStatic
    fun setSubtitleMode(mode: Int) {
        // The mode is kept by ConfigPrefs, not PreferenceStore; -1 there means unset and 1 means
        // the mode isSpecialModeEnabled checks for.
        ConfigPrefs.setSubtitleElpSwitch(mode)
    }

    @JvmStatic
    fun getSubtitleMode(): Int {
        return ConfigPrefs.getSubtitleElpSwitch()
    }

    fun isSubtitleFirstShow(): Boolean {
        return PreferenceStore.get("subtitle_is_first_show", true)
    }

    fun setSubtitleFirstShow(firstShow: Boolean) {
        PreferenceStore.set("subtitle_is_first_show", firstShow)
    }

    fun isExpFirstShowFluidCardTip(): Boolean {
        // Outside the disabled-feature mode the tip is never shown, whatever is stored.
        if (VersionUtils.isFeatureDisabled()) {
            // The first read fills the cache from the store (default true), and later reads use
            // the cache.
            val value = fluidCardFirstShowCache
                ?: PreferenceStore.get("subtitle_exp_before_fluid_card_first_show", true)
            fluidCardFirstShowCache = value
            AppLog.debug(
                "SubtitlePrefDb",
                "expFirstShowFluidCardTip ${fluidCardFirstShowCache}"
            )
            return value
        }
        return false
    }

    fun setExpFirstShowFluidCardTip(firstShow: Boolean) {
        if (VersionUtils.isFeatureDisabled()) {
            fluidCardFirstShowCache = firstShow
            PreferenceStore.set("subtitle_exp_before_fluid_card_first_show", firstShow)
        } else {
            // Only the cache changes in this branch, nothing is stored; if the mode later switches
            // in the same process, the getter returns this cached false until the setter is called
            // again.
            fluidCardFirstShowCache = false
        }
    }

    @JvmStatic
    fun isLanguageSelectTipShown(): Boolean {
        return PreferenceStore.get("subtitle_language_select_tip", false)
    }

    @JvmStatic
    fun setLanguageSelectTipShown(value: Boolean) {
        PreferenceStore.set("subtitle_language_select_tip", value)
    }

    @JvmStatic
    fun isAutoRecordEnabled(): Boolean {
        // Defaults to true, while the matching auto_record_switch_status defaults to false.
        return PreferenceStore.get("auto_record_enable_status", true)
    }

    @JvmStatic
    fun setAutoRecordEnabled(value: Boolean) {
        PreferenceStore.set("auto_record_enable_status", value)
    }

    @JvmStatic
    fun isAutoRecordSwitchOn(): Boolean {
        return PreferenceStore.get("auto_record_switch_status", false)
    }

    @JvmStatic
    fun setAutoRecordSwitch(value: Boolean, sync: Boolean = false) {
        PreferenceStore.set("auto_record_switch_status", value, sync)
    }

    @JvmStatic
    fun isAutoSmartVoiceEnabled(): Boolean {
        return PreferenceStore.get("auto_smart_voice_enable_status", true)
    }

    @JvmStatic
    fun setAutoSmartVoiceEnabled(value: Boolean) {
        PreferenceStore.set("auto_smart_voice_enable_status", value)
    }

    @JvmStatic
    fun isEnableSmartVoiceSwitchOn(): Boolean {
        // Defaults to true, while auto_smart_voice_switch_status defaults to false.
        return PreferenceStore.get("enable_smart_voice_switch_status", true)
    }

    @JvmStatic
    fun isAutoSmartVoiceSwitchOn(): Boolean {
        return PreferenceStore.get("auto_smart_voice_switch_status", false)
    }

    @JvmStatic
    fun setEnableSmartVoiceSwitch(value: Boolean, sync: Boolean = false) {
        // The preference is written on the calling thread and the Settings.Secure copy is written
        // later on a pool thread, so the two can differ for a moment or stay different when the
        // secure write fails.
        PreferenceStore.set("enable_smart_voice_switch_status", value, sync)
        ThreadUtils.executeOnPool {
            try {
                Settings.Secure.putInt(
                    AccessibilityApplication.sContext.contentResolver,
                    "enable_smart_voice_switch_status",
                    if (value) 1 else 0
                )
                AppLog.debug(
                    "SubtitlePrefDb",
                    "setEnableSmartVoiceSwitchStatus(),$value"
                )
            } catch (e: Throwable) {
                AppLog.error(
                    "SubtitlePrefDb",
                    "setEnableSmartVoiceSwitchStatus(),fail：${e.message}"
                )
            }
        }
    }

    @JvmStatic
    fun setAutoSmartVoiceSwitch(value: Boolean, sync: Boolean = false) {
        // Same two-step write as setEnableSmartVoiceSwitch: the preference now, Settings.Secure on
        // a pool thread.
        PreferenceStore.set("auto_smart_voice_switch_status", value, sync)
        ThreadUtils.executeOnPool {
            try {
                Settings.Secure.putInt(
                    AccessibilityApplication.sContext.contentResolver,
                    "auto_smart_voice_switch_status",
                    if (value) 1 else 0
                )
                AppLog.debug(
                    "SubtitlePrefDb",
                    "setAutoSmartVoiceSwitchStatus(),$value"
                )
            } catch (e: Throwable) {
                AppLog.error(
                    "SubtitlePrefDb",
                    "setAutoSmartVoiceSwitchStatus(),fail：${e.message}"
                )
            }
        }
    }

    @JvmStatic
    fun setSynchronizedThirdSummarySwitch(syncValue: Int) {
        try {
            // Written on the calling thread, unlike the two smart-voice switches.
            Settings.Secure.putInt(
                AccessibilityApplication.sContext.contentResolver,
                "synchronized_third_summary_switch",
                syncValue
            )
        } catch (throwable: Throwable) {
            AppLog.error(
                "SubtitlePrefDb",
                "setSynchronizedThirdSummarySwitch()," + "fail" + throwable.message
            )
        }
    }

    @JvmStatic
    fun getSynchronizedThirdSummarySwitch(): Int {
        // Returns 0 when the setting has never been written.
        return Settings.Secure.getInt(
            AccessibilityApplication.sContext.contentResolver,
            "synchronized_third_summary_switch",
            0
        )
    }

    @JvmStatic
    fun isBackgroundAlwaysEnabled(): Boolean {
        // Returns true with no check of device or settings.
        return true
    }

    fun setLastModifyLanguageTime(value: Long) {
        PreferenceStore.set("last_modify_language_time", value)
    }

    fun getLastModifyLanguageTime(): Long {
        // 0 means no change has been recorded.
        return PreferenceStore.get<Long>("last_modify_language_time", 0L)
    }

    fun setLastSupportedLanguageListModifyTime(value: Long) {
        PreferenceStore.set("last_supported_language_list_modify_language_time", value)
    }

    fun getLastSupportedLanguageListModifyTime(): Long {
        return PreferenceStore.get<Long>("last_supported_language_list_modify_language_time", 0L)
    }

    @JvmStatic
    fun isSubtitleAvailable(): Boolean {
        // Returns true with no check.
        return true
    }

    @JvmStatic
    fun isSupportedOnDevice(): Boolean {
        // Returns true with no check.
        return true
    }

    @JvmStatic
    fun getSummaryLanguage(): String {
        // "auto" is returned while no summary language has been chosen.
        return PreferenceStore.get("summary_language", "auto")
    }

    @JvmStatic
    fun setSummaryLanguage(value: String) {
        PreferenceStore.set("summary_language", value)
    }

    @JvmStatic
    fun isFeatureAvailable(): Boolean {
        // Returns true with no check.
        return true
    }

    @JvmStatic
    fun setAutoOpenSubtitleSwitch(context: Context, status: Boolean) {
        try {
            Settings.Secure.putInt(
                context.applicationContext.contentResolver,
                "access_open_subtitle_switch",
                if (status) 1 else 0
            )
            AppLog.debug(
                "SubtitlePrefDb",
                "setAutoOpenSubtitleSwitchStatus(),$status"
            )
        } catch (throwable: Throwable) {
            AppLog.error(
                "SubtitlePrefDb",
                "setAutoOpenSubtitleSwitchStatus(),fail：${throwable.message}"
            )
        }
    }

    @JvmStatic
    fun isAutoOpenSubtitleEnabled(context: Context): Boolean {
        return try {
            // getInt without a default throws SettingNotFoundException when the setting is absent;
            // the catch then returns false, so an unset switch reads as off.
            val enable = Settings.Secure.getInt(
                context.applicationContext.contentResolver,
                "access_open_subtitle_switch"
            ) == 1
            AppLog.debug("SubtitlePrefDb", "getAutoOpenSubtitleSwitchStatus()," + enable)
            enable
        } catch (throwable: Throwable) {
            AppLog.error(
                "SubtitlePrefDb",
                "getAutoOpenSubtitleSwitchStatus(),fail：${throwable.message}"
            )
            false
        }
    }

    @JvmStatic
    fun isSpecialModeEnabled(): Boolean {
        // Mode 1 counts only on devices that are not restricted.
        return getSubtitleMode() == 1 && !DeviceStateUtil.isRestricted()
    }

    @JvmStatic
    fun notifyRunningStatusChanged(
        context: Context,
        showOnTop: Boolean,
        haveSubtitle: Boolean = false
    ) {
        // With showOnTop true and haveSubtitle false the status becomes visible and not enabled; a
        // later call with showOnTop false only hides it, so enabled stays false.
        if (showOnTop) {
            runningStatus.setVisible(true)
            runningStatus.setEnabled(haveSubtitle)
        } else {
            runningStatus.setVisible(false)
        }
        // The whole status object is sent as JSON in one Settings.Secure string.
        val data: String = GsonUtil.toJson(runningStatus)
        try {
            Settings.Secure.putString(
                context.applicationContext.contentResolver,
                "sidebarSceneFunctionRunningStatusChanged",
                data
            )
        } catch (throwable: Throwable) {
            AppLog.error(
                "SubtitlePrefDb",
                "setHaveAccessSubtitle()," + "fail" + throwable.message
            )
        }
    }

    @JvmStatic
    fun isLanguageChanged(): Boolean {
        // True when two-language mode is on and the two codes differ. Reading the source may fill
        // the cache and save the locale language when the stored source is "auto".
        return isTwoLanguageSupported() && getTargetLanguage() != getCachedSourceLanguage()
    }

    @JvmStatic
    fun setStatementHasClickDisagree(clicked: Boolean) {
        PreferenceStore.set(statementDisagreeKey, clicked)
    }

    @JvmStatic
    fun hasStatementClickedDisagree(): Boolean {
        return PreferenceStore.get(statementDisagreeKey, false)
    }

    @JvmStatic
    fun setNeedShowLanguageSelect(flag: Boolean) {
        PreferenceStore.set("need_show_language_select", flag)
    }

    @JvmStatic
    fun checkNeedShowVersionInfo(): Boolean {
        val historyUserAgreementVersion = PreferenceStore.get("history_user_agreement_version", 0)
        // Agreement versions 1 to 5 always lead to the version info being shown, and the version
        // is raised to 6.
        if (historyUserAgreementVersion in 1..5) {
            PreferenceStore.set("need_show_version_info", true)
            PreferenceStore.set("history_user_agreement_version", 6)
        }
        // On first run (version 0) the info is shown only when the statement is not agreed, and
        // the version is raised to 6 as well. From then on both branches are skipped and the
        // stored flag is returned unchanged.
        if (historyUserAgreementVersion == 0) {
            if (!isSubtitleStatementAgreed()) {
                PreferenceStore.set(
                    "need_show_version_info",
                    true
                )
            } else {
                PreferenceStore.set(
                    "need_show_version_info",
                    false
                )
            }
            PreferenceStore.set("history_user_agreement_version", 6)
        }
        return PreferenceStore.get("need_show_version_info", false)
    }

    @JvmStatic
    fun getBlacklistApps(): List<SwitchAppEntity> {
        // Parses the JSON list; a null parse result gives an empty list, so callers never receive
        // null.
        val switchApps: MutableList<SwitchAppEntity>? = GsonUtil.fromJson<List<SwitchAppEntity>>(
            PreferenceStore.get("blacklist_app", ""),
            object : TypeToken<List<SwitchAppEntity>>() {}.type
        )?.toMutableList()
        AppLog.debug("SubtitlePrefDb", "getBlacklistApp: " + switchApps?.size.toString())
        return switchApps ?: emptyList()
    }

    @JvmStatic
    fun setBlacklistApps(switchApps: List<SwitchAppEntity>?, sync: Boolean = false) {
        AppLog.debug("SubtitlePrefDb", "setBlacklistApp: " + switchApps?.size)
        // Null is stored as an empty string rather than removing the key.
        if (switchApps == null) {
            PreferenceStore.set("blacklist_app", "", sync)
        } else {
            PreferenceStore.set("blacklist_app", GsonUtil.toJson(switchApps), sync)
        }
    }

    @JvmStatic
    private fun applyLanguageOrAuto(
        targetLanguage: String,
        setter: (String) -> Unit
    ) {
        // Only the exact string "auto" is replaced; for example "auto" on an English-locale device
        // is stored as the locale language code, and any other code passes through.
        if (targetLanguage == "auto") {
            val local =
                SupportLanguageManager.getLocaleLanguage()
            setter.invoke(local)
        } else {
            setter.invoke(targetLanguage)
        }
    }

    @JvmStatic
    private fun resolveLanguage(
        forceNewApi: Boolean,
        getValue: (String) -> String
    ): String {
        // Returns "zh" without reading the store or the locale.
        if (forceNewApi) {
            return "zh"
        }
        val defaultLocal =
            SupportLanguageManager.getLocaleLanguage()
        var resultLan = getValue.invoke(defaultLocal)
        // replace works on substrings, so the mapping also applies where "kr" or "jp" appears
        // inside a longer stored value.
        resultLan = resultLan.replace("kr", "ko")
        resultLan = resultLan.replace("jp", "ja")
        return resultLan
    }

    private fun resolveSourceLanguage(
        getValue: (String) -> String,
        saveDefault: (String) -> Unit
    ): String {
        val localLanguage =
            SupportLanguageManager.getLocaleLanguage()
        // The locale language is both the fallback for an empty store and the value used when the
        // stored language is "auto".
        val sourceLanguage = getValue.invoke(localLanguage)
            .replace("kr", "ko")
            .replace("jp", "ja")
        if (sourceLanguage == "auto") {
            // Saving the locale language means the next read of this key finds a concrete code
            // instead of "auto"; the locale language is saved without the kr/jp mapping.
            saveDefault.invoke(localLanguage)
            return localLanguage
        }
        return sourceLanguage
    }
}
