/*
 * Decides whether the smart voice and auto record features are offered, manages their per-app
 * switch lists, and pulls switch and blacklist settings from cloud config. Availability checks
 * short-circuit to true when VersionUtils.isFeatureDisabled() is false; only when it is true are
 * the app feature provider and the region system property consulted. App lists are stored as JSON
 * in SubtitlePrefDb: readers fall back to SupportAppsUtil defaults and persist them, and writers
 * rewrite the whole list. Cloud loads run asynchronously on the io scheduler through one lazily
 * built TangramConfigCtrl and write their results back into SubtitlePrefDb, so later list reads
 * see the blacklist flags they set.
 */
package com.coloros.accessibilityassistant.cloud

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.utils.SwitchApp
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.widget.CustomSnakeToast
import com.google.gson.reflect.TypeToken
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.wrapper.os.SystemProperties
import com.heytap.nearx.tangramconfig.LogLevel

@Keep
object SmartVoiceDataManger {

    private const val TAG = "SmartVoiceDataManger"

    //判断国家
    private const val REGIN_IN = "IN"
    /**
     * System property holding the device region code, read by getReginPersist and compared in
     * isInRegin and isRegionSupportSmartVoice.
     */
    private const val REGIN_PERSIST = "persist.sys.oplus.region"
    /**
     * Toggled together with SCENE_PROVIDER_CLASS_NAME by disableTileService, so both components
     * are always enabled or disabled as a pair.
     */
    private const val TILE_SERVICE_CLASS_NAME = "com.coloros.accessibilityassistant.AccessibilityAssistantTitleService"
    private const val SCENE_PROVIDER_CLASS_NAME = "com.coloros.accessibilityassistant.SceneServiceProvider"

    /**
     * Read from resources on first use; isRegionSupportSmartVoice tests membership with
     * String.contains, so this value is searched as one text rather than split into a list.
     */
    private val supportReginArray: String by lazy { AccessibilityApplication.sContext.resources.getString(R.string.support_smart_voice_area) }

    private const val PRODUCT_ID = "mdp_1466"

    //功能支持配置项：
    private const val FEATURE_SUPPORT_SMART_VOICE = "com.oplus.ai.support_smart_voice"

    /**
     * 24 h in milliseconds (86,400,000), the minimum gap canShowRecommendCard requires since the
     * last recorded card display.
     */
    private const val ONE_DAY_TIME = 24 * 60 * 60 * 1000

    /**
     * canShowRecommendCard stops offering the card once the stored show count reaches this value,
     * until clearRecommendCount resets it.
     */
    private const val RECOMMEND_COUNT = 3

    private const val RETRY_TIME : Long = 60
    private const val RETRY_NUM = 1

    /**
     * Created on the first initCloudConfigCtrl call and reused by both cloud loads.
     */
    private var cloudConfig: TangramConfigCtrl? = null

    /**
     * Null means the feature provider has not answered yet; it stays null if the content resolver
     * is missing or the query throws, so the next isSupportSmartVoiceFeature call queries again.
     */
    private var isSupportSmartVoice: Boolean? = null

    /**
     * Last state applied by disableTileService; starting as null forces the first call to reach
     * the package manager.
     */
    private var isDisableTileService: Boolean? = null

    var enableSmartVoiceSwitchStatus = MutableLiveData<Boolean>()

    var autoSmartVoiceSwitchStatus = MutableLiveData<Boolean>()

    var autoRecordSwitchStatus = MutableLiveData<Boolean>()

    /**
     * Config codes passed to TangramConfigCtrl.create by loadSwitchAppData and
     * loadSwitchFunctionData.
     */
    const val RECORD_BLACKLIST_APP_CONFIG = "record_blacklist_app_config"
    const val CONFIG_CODE_SWITCH_FUNCTION_CONFIG = "switch_function_config"

    @JvmStatic
    private fun createCloudConfigCtrl(): TangramConfigCtrl {
        val builder = TangramConfigCtrl.Builder()
            .apiEnv(Env.RELEASE)
            .productId(PRODUCT_ID)
            .areaHost(DynamicAreaHost())
            .setBuildInfo(ApkBuildInfo("", "", ""))
        if (AppLog.isDebuggable()) {
            builder.logLevel(LogLevel.LEVEL_DEBUG)
        } else {
            builder.logLevel(LogLevel.LEVEL_VERBOSE)
        }
        return builder.build(AccessibilityApplication.sContext)
    }

    /**
     * Fetches the switch function config and stores the first entity's flags as the auto smart
     * voice and auto record enabled states. Exceptions thrown while building the request are
     * caught by runCatching; errors emitted by the stream are only logged, leaving the stored
     * flags unchanged.
     */
    @JvmStatic
    fun loadSwitchFunctionData() {
        AppLog.debug(TAG, "loadSwitchFunctionData:")
        runCatching {
            val cloudExtConfig = initCloudConfigCtrl()
            val subscribe: Disposable? = cloudExtConfig?.create(SwitchFunctionService::class.java, CONFIG_CODE_SWITCH_FUNCTION_CONFIG, 0)?.getSwitchFunctionData()
                ?.observeOn(Scheduler.io())
                ?.subscribeOn(Scheduler.io())
                ?.subscribe({
                    AppLog.debug(TAG, "loadSwitchFunctionData: size ${it?.size}")
                    // A null or empty result leaves the previously stored flags in place.
                    if (null != it && it.size > 0) {
                        val switchFunctionKVEntity: SwitchFunctionKVEntity? = it.firstOrNull()
                        switchFunctionKVEntity?.let { keyValueEntity ->
                            keyValueEntity.isEnableSmartVoice = "1" == keyValueEntity.enableSmartVoice
                            keyValueEntity.isEnableAutoRecord = "1" == keyValueEntity.enableAutoRecord

                            SubtitlePrefDb.setAutoSmartVoiceEnabled(keyValueEntity.isEnableSmartVoice)
                            SubtitlePrefDb.setAutoRecordEnabled(keyValueEntity.isEnableAutoRecord)

                            AppLog.debug(TAG, "loadSwitchFunctionData: data ${keyValueEntity.enableSmartVoice}, ${keyValueEntity.enableAutoRecord}")
                        }
                    }
                }, {
                    AppLog.error(TAG, "loadSwitchFunctionData: error ${it.message}")
                })
        }.onFailure {
            AppLog.error(TAG, "loadSwitchFunctionData : exception = ${it.message}")
        }
    }

    /**
     * Enables or disables the tile service and scene provider components. The cache is updated
     * before the package manager calls, so a failed call is not retried with the same argument;
     * each component has its own runCatching so one failure does not skip the other, and
     * DONT_KILL_APP keeps the running process alive.
     */
    @JvmStatic
    private fun disableTileService(isDisable: Boolean) {
        AppLog.info(TAG, "disableTileService: isDisable = $isDisable, $isDisableTileService")
        if (isDisableTileService == isDisable) {
            return
        }
        isDisableTileService = isDisable
        val componentEnable = if (isDisable) PackageManager.COMPONENT_ENABLED_STATE_DISABLED else PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        runCatching {
            AccessibilityApplication.sContext.packageManager
                .setComponentEnabledSetting(ComponentName(AccessibilityApplication.sContext, TILE_SERVICE_CLASS_NAME), componentEnable, PackageManager.DONT_KILL_APP)
        }.onFailure {
            AppLog.error(TAG, "disableTileService $TILE_SERVICE_CLASS_NAME: error ${it.message}")
        }

        runCatching {
            AccessibilityApplication.sContext.packageManager
                .setComponentEnabledSetting(ComponentName(AccessibilityApplication.sContext, SCENE_PROVIDER_CLASS_NAME), componentEnable, PackageManager.DONT_KILL_APP)
        }.onFailure {
            AppLog.error(TAG, "disableTileService $SCENE_PROVIDER_CLASS_NAME: error ${it.message}")
        }
    }

    /**
     * 处理tile服务
     */
    @JvmStatic
    fun handleTileService() {
        if (!VersionUtils.isFeatureDisabled()) {
            return
        }
        // Runs on the thread pool, off the caller's thread; a device without the feature gets both
        // components disabled, one with it gets them enabled.
        ThreadUtils.executeOnPool {
            // 不支持正常则禁用1，正确情况下不需要关闭服务
            disableTileService(!isSupportSmartVoiceFeature())
        }
    }

    /**
     * 是否需要展示0RT推荐入口
     */
    @JvmStatic
    fun canShowRecommendCard(): Boolean {
        val cardHowManyShow = ConfigPrefs.cardHowManyShow
        val checkAgreementStatement = SubtitlePrefDb.isSubtitleStatementAgreed()
        val autoSmartVoiceSwitchOn = readAutoSmartVoiceSwitchStatus()
        val lastThirdSummaryCardTime = ConfigPrefs.lastThirdSummaryCardTime
        val clickCardTime = System.currentTimeMillis() - lastThirdSummaryCardTime
        val hasStatementClickedDisagree = SubtitlePrefDb.hasStatementClickedDisagree()
        AppLog.debug(TAG, "canShowRecommendCard: num: $cardHowManyShow, $checkAgreementStatement, $autoSmartVoiceSwitchOn, $clickCardTime, $hasStatementClickedDisagree")
        return if (cardHowManyShow < RECOMMEND_COUNT && (checkAgreementStatement || !autoSmartVoiceSwitchOn)
            && clickCardTime >= ONE_DAY_TIME && !hasStatementClickedDisagree) {
            true
        } else {
            AppLog.warn(TAG, "canShowRecommendCard: not recommend")
            false
        }
    }

    /**
     * 是否是规定区域
     */
    @JvmStatic
    fun isRegionSupportSmartVoice(): Boolean {
        if (!VersionUtils.isFeatureDisabled()) {
            return true
        }
        if (!isSupportSmartVoiceFeature()) {
            return false
        }
        return kotlin.runCatching {
            val regin = getReginPersist()
            val result = supportReginArray.contains(regin)
            AppLog.info(TAG, "isSupportSmartVoice(), regin = $regin, result = $result")
            result
        }.onFailure {
            AppLog.error(TAG, "isSupportSmartVoice(), regin error ${it.message}")
        }.getOrDefault(false)
    }

    /**
     * 是否支持功能配置
     */
    @JvmStatic
    fun isSupportSmartVoiceFeature(): Boolean {
        if (!VersionUtils.isFeatureDisabled()) {
            return true
        }
        kotlin.runCatching {
            if (isSupportSmartVoice == null) {
                AccessibilityApplication.sContext.contentResolver?.let {
                    isSupportSmartVoice = AppFeatureProviderUtils.getBoolean(it, FEATURE_SUPPORT_SMART_VOICE, false)
                    AppLog.error(TAG, "isSupportSmartVoiceFeature(), isSupportSmartVoice = $isSupportSmartVoice")
                }
            }
        }.onFailure {
            AppLog.error(TAG, "isSupportSmartVoiceFeature(),error ${it.message}")
        }

        return isSupportSmartVoice == true
    }

    /**
     * 是否显示检查服务支持地区
     */
    @JvmStatic
    fun checkIsSupportSmartVoice(): Boolean {
        val supportSmartVoice = isRegionSupportSmartVoice()
        if (!supportSmartVoice) {
            ThreadUtils.postToMainDelayed {
                CustomSnakeToast.show(ResourceUtils.getString(R.string.toast_not_support_smart_voice), ResourceUtils.getString(R.string.eip_view)) {
                    kotlin.runCatching {
                        val intent = Intent("com.coloros.accessibilityassistant.CALL_SUMMARY_SUPPORTED_COUNTRY").apply {
                            setPackage("com.coloros.accessibilityassistant")
                            // NEW_TASK lets startActivity run from the application context, which
                            // has no activity task of its own.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            putExtra("from", 6)
                        }
                        AccessibilityApplication.sContext.startActivity(intent)
                    }.onFailure {
                        AppLog.error(TAG, "checkIsSupportSmartVoice, error: $it")
                    }
                }
            }
        }
        return supportSmartVoice
    }

    /**
     * 点击ort清空推荐数
     */
    @JvmStatic
    fun clearRecommendCount() {
        val checkAgreementStatement = SubtitlePrefDb.isSubtitleStatementAgreed()
        val autoSmartVoiceSwitchOn = readAutoSmartVoiceSwitchStatus()
        if (checkAgreementStatement || !autoSmartVoiceSwitchOn) {
            ConfigPrefs.cardHowManyShow = 0
        }
    }

    /**
     * 更新卡片显示次数并记录显示时间
     */
    @JvmStatic
    fun addRecommendCount(): Int {
        val cardHowManyShow = ConfigPrefs.cardHowManyShow +1
        ConfigPrefs.cardHowManyShow = cardHowManyShow
        ConfigPrefs.lastThirdSummaryCardTime = System.currentTimeMillis()
        return cardHowManyShow
    }


    /**
     * Checks every smart voice app before turning the master smart voice switch on.
     */
    @JvmStatic
    fun syncRecommendSmartStatus() {
        openAllSmartVoiceApp()
        SubtitlePrefDb.setEnableSmartVoiceSwitch(true)
    }

    /**
     * 自动打开所有appTitle可用app
     */
    @JvmStatic
    fun openAllAutoRecordApp() {
        val smartVoiceApps: MutableList<SwitchApp> = getSmartVoiceApps(filter = false)
        val autoRecordApps: MutableList<SwitchApp> = getAutoRecordApps(filter = false)
        for (app in autoRecordApps) {
            app.isChecked = true
            smartVoiceApps.firstOrNull { app.pkgName == it.pkgName }?.isChecked = true
        }
        saveSmartVoiceApps(smartVoiceApps)
        saveAutoRecordApps(autoRecordApps)
    }

    /**
     * Unchecks every auto record app, including blacklisted ones, and forwards isSave to
     * SubtitlePrefDb.
     */
    @JvmStatic
    fun closeAllAutoRecordApp(isSave: Boolean = false) {
        val autoRecordApps: MutableList<SwitchApp> = getAutoRecordApps(filter = false)
        for (app in autoRecordApps) {
            app.isChecked = false
        }
        saveAutoRecordApps(autoRecordApps, isSave)
    }

    /**
     * Unchecks every smart voice app, including blacklisted ones, and forwards isSave to
     * SubtitlePrefDb.
     */
    @JvmStatic
    fun closeAllSmartVoiceApp(isSave: Boolean = false) {
        val smartVoiceApps: MutableList<SwitchApp> = getSmartVoiceApps(filter = false)
        for (app in smartVoiceApps) {
            app.isChecked = false
        }
        saveSmartVoiceApps(smartVoiceApps, isSave)
    }

    /**
     * Reads the unfiltered list so that saving it keeps blacklisted entries.
     */
    @JvmStatic
    fun openAllSmartVoiceApp() {
        val smartVoiceApps: MutableList<SwitchApp> = getSmartVoiceApps(filter = false)
        for (app in smartVoiceApps) {
            app.isChecked = true
        }
        saveSmartVoiceApps(smartVoiceApps)
    }

    /**
     * 是否是印度区域
     */
    @JvmStatic
    fun isInRegin(): Boolean {
        // True only when VersionUtils.isFeatureDisabled() holds and the region property equals
        // REGIN_IN exactly.
        return VersionUtils.isFeatureDisabled() && getReginPersist() == REGIN_IN
    }

    /**
     * Turns off both switches and replaces both stored app lists with an empty string, passing
     * isSave through to each write.
     */
    @JvmStatic
    fun rollBackSubtitlePrivacy(isSave: Boolean = false) {
        SubtitlePrefDb.setAutoSmartVoiceSwitch(false, isSave)
        SubtitlePrefDb.setAutoRecordSwitch(false, isSave)
        SubtitlePrefDb.setSmartVoiceSupportedApps("", isSave)
        SubtitlePrefDb.setAutoRecordSupportedApps("", isSave)
    }

    /**
     * Builds the controller on the first call and returns the same instance afterwards.
     */
    @JvmStatic
    fun initCloudConfigCtrl(): TangramConfigCtrl? {
        if (cloudConfig == null) {
            cloudConfig = createCloudConfigCtrl()
        }
        return cloudConfig
    }

    @JvmStatic
    fun readEnableSmartVoiceSwitchStatus(): Boolean {
        val enableSmartVoiceSwitch = SubtitlePrefDb.isEnableSmartVoiceSwitchOn()
        AppLog.debug(TAG, "getEnableSmartVoiceSwitchStatus: $enableSmartVoiceSwitch")
        return enableSmartVoiceSwitch
    }

    @JvmStatic
    fun readAutoSmartVoiceSwitchStatus(): Boolean {
        val autoSmartVoiceSwitch = SubtitlePrefDb.isAutoSmartVoiceSwitchOn()
        AppLog.debug(TAG, "getAutoSmartVoiceSwitchStatus: $autoSmartVoiceSwitch")
        return autoSmartVoiceSwitch
    }

    @JvmStatic
    fun readAutoRecordSwitchStatus(): Boolean {
        val autoRecordSwitch = SubtitlePrefDb.isAutoRecordSwitchOn()
        AppLog.debug(TAG, "getAutoRecordSwitchStatus: $autoRecordSwitch")
        return autoRecordSwitch
    }

    /**
     * When VersionUtils.isFeatureDisabled() is true, the stored value counts only on systems where
     * isAboveOS152 holds; below that the answer is always false.
     */
    @JvmStatic
    fun getAutoSmartVoiceEnableStatus(): Boolean {
        if (VersionUtils.isFeatureDisabled()) {
            if (VersionUtils.isAboveOS152()) {
                val result = SubtitlePrefDb.isAutoSmartVoiceEnabled()
                AppLog.debug(TAG, "getAutoSmartVoiceEnableStatus: isAboveOS152, $result")
                return result
            } else {
                AppLog.debug(TAG, "getAutoSmartVoiceEnableStatus: is not isAboveOS152")
                return false
            }
        }
        val autoSmartVoice = SubtitlePrefDb.isAutoSmartVoiceEnabled()
        AppLog.debug(TAG, "getAutoSmartVoiceEnableStatus: $autoSmartVoice")
        return autoSmartVoice
    }

    @JvmStatic
    fun getAutoRecordEnableStatus(): Boolean {
        val autoRecordEnable = SubtitlePrefDb.isAutoRecordEnabled()
        AppLog.debug(TAG, "getAutoRecordEnableStatus: $autoRecordEnable")
        return autoRecordEnable
    }

    /**
     * Parses the stored JSON list; if parsing yields null, saves and returns the SupportAppsUtil
     * defaults, so defaultChecked only matters then. Filtering applies to the returned copy only:
     * it drops blacklisted entries and, when isInRegin is true, the package filterWechat matches.
     */
    @JvmStatic
    fun getAutoRecordApps(defaultChecked: Boolean = false, filter: Boolean = true): MutableList<SwitchApp> {
        val json = SubtitlePrefDb.getAutoRecordSupportedApps()
        val typeToken = object : TypeToken<MutableList<SwitchApp>>() {}.type
        var result = GsonUtil.fromJson2<MutableList<SwitchApp>>(json, typeToken)
        if (null == result) {
            result = SupportAppsUtil.getAutoRecordDefaultApps(defaultChecked).toMutableList()
            saveAutoRecordApps(result)
        }
        if (filter) {
            val isInRegin = isInRegin()
            result = result.filter { (!it.isBlacklist && !filterWechat(isInRegin, it.pkgName)) }.toMutableList()
        }
        AppLog.info(TAG, "getAutoRecordApps: ${result.size}")
        return result
    }

    /**
     * True only when both the region flag is set and the package equals "com.tencent.mm" exactly.
     */
    fun filterWechat(isInRegin: Boolean, pkgName: String): Boolean {
        return isInRegin && "com.tencent.mm" == pkgName
    }

    /**
     * 获取所有可以设置AutoSmartVoice的Apps
     */
    @JvmStatic
    fun getSmartVoiceApps(defaultChecked: Boolean = false, filter: Boolean = true): MutableList<SwitchApp> {
        val json = SubtitlePrefDb.getSmartVoiceSupportedApps()
        val typeToken = object : TypeToken<MutableList<SwitchApp>>() {}.type
        var smartVoiceApps = GsonUtil.fromJson2<MutableList<SwitchApp>>(json, typeToken)?.toMutableList()
        if (null == smartVoiceApps) {
            smartVoiceApps = SupportAppsUtil.getSmartVoiceDefaultApps(defaultChecked).toMutableList()
            saveSmartVoiceApps(smartVoiceApps)
        }
        if (smartVoiceApps.firstOrNull { it.pkgName == "com.tencent.mm" } == null) {
            smartVoiceApps.add(SwitchApp("com.tencent.mm"))
        }
        if (filter) {
            val isInRegin = isInRegin()
            smartVoiceApps = smartVoiceApps.filter { (!it.isBlacklist && !filterWechat(isInRegin, it.pkgName)) }.toMutableList()
        }
        AppLog.info(TAG, "getSmartVoiceApps: ${smartVoiceApps.size}")
        return smartVoiceApps
    }

    /* 追加TT及默认附加应用并去除黑名单后的智能语音应用 */
    @JvmStatic
    fun getSmartVoiceAppsAddTT(defaultChecked: Boolean = false): MutableList<SwitchApp> {
        val smartVoiceApps = getSmartVoiceApps(defaultChecked)
        SupportAppsUtil.getTeamTalkPackage()?.let {
            val teamTalk = SwitchApp(it)
            val firstOrNull = smartVoiceApps.firstOrNull { app ->
                "com.tencent.wemeet.app" == app.pkgName
            }
            teamTalk.isChecked = firstOrNull?.isChecked == true
            smartVoiceApps.add(teamTalk)
        }
        val defaultAppendApps = SupportAppsUtil.getSmartVoiceAppendDefaultApps(false).toMutableList()
        smartVoiceApps.addAll(defaultAppendApps)
        val blacklistApps = SubtitlePrefDb.getBlacklistApps()
        val filteredSmartVoiceApps = smartVoiceApps.filter { smartVoiceApp ->
            blacklistApps.firstOrNull { it.pkgName == smartVoiceApp.pkgName } == null
        }
        return filteredSmartVoiceApps.toMutableList()
    }

    /**
     * Serializes the whole list and replaces the stored value; a null list is logged and nothing
     * is written.
     */
    @JvmStatic
    fun saveSmartVoiceApps(smartVoiceApps: List<SwitchApp>?, isSave: Boolean = false) {
        if (smartVoiceApps == null) {
            AppLog.warn(TAG, "saveSmartVoiceApps: list is null")
            return
        }
        val json = GsonUtil.toJson3(smartVoiceApps)
        SubtitlePrefDb.setSmartVoiceSupportedApps(json, isSave)
    }

    /**
     * Serializes the whole list and replaces the stored value; a null list is logged and nothing
     * is written.
     */
    @JvmStatic
    fun saveAutoRecordApps(autoRecordApps: List<SwitchApp>?, isSave: Boolean = false) {
        if (autoRecordApps == null) {
            AppLog.warn(TAG, "saveAutoRecordApps: list is null")
            return
        }
        val json = GsonUtil.toJson3(autoRecordApps)
        SubtitlePrefDb.setAutoRecordSupportedApps(json, isSave)
    }

    /**
     * 获取黑名单app的uid
     */
    @JvmStatic
    fun getBlacklistUid(): ArrayList<Int> {
        // 只保留导出属性与当前版本一致的黑名单应用
        val isExport = VersionUtils.isFeatureDisabled()
        // Each remaining package name is converted to a uid through AppUtils, so the result has
        // one uid per matching blacklist entry.
        val blacklistUids = SubtitlePrefDb.getBlacklistApps()
            .filter { it.isExport == isExport }
            .map { AppUtils.getUidFromPackage(AccessibilityApplication.sContext, it.pkgName) }
        AppLog.debug(TAG, "getBlacklistUid: ${blacklistUids.size}")
        return ArrayList(blacklistUids)
    }

    /**
     * Downloads the blacklist config and marks each local app in both lists as blacklisted when a
     * cloud entry has the same package and the current isExport value, then saves both lists. The
     * callback runs on the io scheduler after the save, or on a stream error, but not for a null
     * result list or a synchronous exception.
     */
    @JvmStatic
    fun loadSwitchAppData(callBack: (() -> Unit)? = null) {
        AppLog.debug(TAG, "loadSwitchAppData: ")
        runCatching {
            val subscribe = initCloudConfigCtrl()?.create(IKVEntityService::class.java, RECORD_BLACKLIST_APP_CONFIG, 0)?.getSwitchAppData()
                ?.observeOn(Scheduler.io())
                ?.subscribeOn(Scheduler.io())
                ?.subscribe({ resultList ->
                    AppLog.debug(TAG, "loadSwitchAppData: cloud size ${resultList?.size}")
                    // 根据云端数据更新黑名单数据
                    resultList?.let { cloudList ->
                        val smartVoiceApps = getSmartVoiceApps(filter = false)
                        val autoRecordApps = getAutoRecordApps(filter = false)
                        val isExport = VersionUtils.isFeatureDisabled()
                        smartVoiceApps.forEach { localApp ->
                            val result = cloudList.firstOrNull { it.pkgName == localApp.pkgName && it.isExport == isExport }
                            localApp.isBlacklist = result != null
                        }
                        autoRecordApps.forEach { localApp ->
                            val result = cloudList.firstOrNull { it.pkgName == localApp.pkgName && it.isExport == isExport }
                            localApp.isBlacklist = result != null
                        }
                        saveSmartVoiceApps(smartVoiceApps)
                        saveAutoRecordApps(autoRecordApps)
                        callBack?.invoke()
                    }

                    // Stored even when resultList is null, and after the callback has run.
                    SubtitlePrefDb.setBlacklistApps(resultList)
                }, {
                    AppLog.error(TAG, "loadSwitchAppData: error ${it.message}")
                    callBack?.invoke()
                })
        }.onFailure {
            AppLog.error(TAG, "loadSwitchAppData : exception = ${it.message}")
        }
    }

    @JvmStatic
    fun getReginPersist(): String {
        kotlin.runCatching {
            val regin = SystemProperties.get(REGIN_PERSIST)
            AppLog.debug(TAG, "getReginPersist(), regin is $regin")
            return regin
        }.onFailure {
            AppLog.error(TAG, "getReginPersist(), regin error ${it.message}")
        }
        return ""
    }
}
