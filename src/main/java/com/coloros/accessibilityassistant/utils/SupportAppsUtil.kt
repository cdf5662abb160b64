/*
 * Holds fixed lists of supported call and meeting packages and activity classes, and turns them
 * into SwitchApp entries for default selections, display and the scene service extras. It also
 * runs a settings migration for third-party summaries. scheduleThirdSummarySwitch hands the work
 * to a pool thread, which reads switch values from an external content provider and merges them
 * with locally stored switches. That thread then writes the combined switches and per-app checked
 * states to SubtitlePrefDb, posts the switch states to SmartVoiceDataManger, and finally sets a
 * synchronized flag so later runs skip the migration.
 */
package com.coloros.accessibilityassistant.utils

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb

/**
 * 应用控制工具类
 *
 */
object SupportAppsUtil {

    /**
     * 会议的包名
     */
    private val MEETING_PACKAGES = arrayOf(
        "com.alibaba.android.rimet",  // 阿里钉钉
        "com.teamtalk.im",  // Teamtalk
        "com.google.android.apps.tachyon",  // 谷歌会议
        "com.microsoft.teams",  // 微软会议
        "us.zoom.videomeetings",  // Zoom
        "com.Slack" // Slack
    )

    /**
     * 智音的包名
     *
     */
    private val SMART_VOICE_PACKAGES = arrayOf(
        "com.tencent.mm",
        "com.tencent.mobileqq",
        "com.tencent.wework",
        "com.tencent.wemeet.app",
        "com.ss.android.lark"
    )

    /**
     * 默认要添加的应用的包名
     *
     */
    private val SMART_VOICE_APPEND_DEFAULT_PACKAGES = arrayOf(
        "com.alibaba.android.rimet",  // 阿里钉钉
        "com.google.android.apps.tachyon",  // 谷歌会议
        "com.microsoft.teams",  // 微软会议
        "us.zoom.videomeetings",  // Zoom
        "com.Slack", // Slack
        "com.huawei.CloudLink", // 华为云会议
        "com.larksuite.suite", // Lark
        "com.instagram.android", // Instagram
        "org.telegram.messenger", // Telegram
        "com.whatsapp",  // WhatsApp
        "com.snapchat.android", //Snapchat
        "org.thoughtcrime.securesms", //Signal
        "com.facebook.orca" //Messenger
    )

    /**
     * 默认开启自动录音的应用的包名
     *
     */
    private val AUTO_RECORD_PACKAGES = arrayOf(
        "com.tencent.mm",
        "com.tencent.mobileqq"
    )
    /**
     * 远程会议应用的包名
     *
     */
    private val MEET_APP_PACKAGES = arrayOf(
        "com.tencent.wework",
        "com.alibaba.android.rimet",
        "com.tencent.wemeet.app",
        "com.ss.android.lark",
        "com.microsoft.teams",
        "us.zoom.videomeetings",
        "com.google.android.apps.tachyon",
        "com.Slack"
    )
    /**
     * 下发给 Scene Service 的 activityList
     *
     */
    private val ACTIVITY_CLASS_NAMES = arrayListOf(
        "com.tencent.mm.plugin.voip.ui.VideoActivity",
        "com.tencent.av.ui.AVActivity",
        "com.tencent.av.ui.VideoInviteActivity",
        "com.tencent.mm.plugin.multitalk.ui.MultiTalkMainUI",
        "com.tencent.wework.multitalk.controller.VoipCallActivity",
        "com.ss.android.vc.meeting.module.multi.ByteRTCMeetingActivityInstance",
        "com.ss.android.vc.meeting.module.multi.ByteRTCMeetingActivityAffinity",
        "com.tencent.wemeet.sdk.meeting.inmeeting.InMeetingActivity"
    )

    /**
     * callPackageName
     *
     */
    private val CALL_PACKAGES = arrayListOf(
        "com.tencent.mm",
        "com.tencent.mobileqq",
        "com.tencent.mobileqq",
        "com.tencent.mm",
        "com.tencent.wework",
        "com.ss.android.lark",
        "com.tencent.wemeet.app"
    )


    /**
     * 创建对应的应用实体
     *
     */
    @JvmStatic
    fun createSwitchApp(pkgName: String): SwitchApp? {
        // An installed package gets its real icon and label and is marked installed. Otherwise
        // only six known packages get a bundled icon and name, with isInstall not set here. Any
        // other uninstalled package yields null.
        val context = AccessibilityApplication.sContext
        if (AppInfoUtils.isInstalled(context,pkgName)) {
            val icon = AppInfoUtils.getPackageIcon(context, pkgName)
            val appName = AppInfoUtils.getAppName(context, pkgName)
            return SwitchApp(pkgName).apply {
                this.icon = icon
                this.appName = appName
                this.isInstall = true
            }
        }
        // Reached only for packages that are not installed, so these entries exist purely for
        // display.
        return when (pkgName) {
            "com.tencent.mm" -> SwitchApp(pkgName).apply {
                icon = ResourceUtils.getDrawable(R.drawable.third_icon_wechat)
                appName = ResourceUtils.getString(R.string.support_app_name_wechat)
            }
            "com.tencent.wework" -> SwitchApp(pkgName).apply {
                icon = ResourceUtils.getDrawable(R.drawable.third_icon_wework)
                appName = ResourceUtils.getString(R.string.support_app_name_wework)
            }
            "com.tencent.mobileqq" -> SwitchApp(pkgName).apply {
                icon = ResourceUtils.getDrawable(R.drawable.third_icon_qq)
                appName = ResourceUtils.getString(R.string.support_app_name_qq)
            }
            "com.ss.android.lark" -> SwitchApp(pkgName).apply {
                icon = ResourceUtils.getDrawable(R.drawable.third_icon_feishu)
                appName = ResourceUtils.getString(R.string.support_app_name_feishu)
            }

            "com.alibaba.android.rimet" -> SwitchApp(pkgName).apply {
                icon = ResourceUtils.getDrawable(R.drawable.third_icon_dingding)
                appName = ResourceUtils.getString(R.string.support_app_name_dingding)
            }
            "com.tencent.wemeet.app" -> SwitchApp(pkgName).apply {
                icon = ResourceUtils.getDrawable(R.drawable.third_icon_meeting)
                appName = ResourceUtils.getString(R.string.support_app_name_meeting)
            }
            else -> null
        }
    }

    /**
     * 根据类型获取应用名称
     *
     * @param type 4-QQ，5-微信
     * @return 应用名称
     */
    @JvmStatic
    fun getAppNameByType(type: Int): String {
        // The type codes match getAppTypeByPackage: 4 and 5 resolve to names, while 7 and any
        // other code give an empty string.
        return when (type) {
            4 -> ResourceUtils.getString(R.string.support_app_name_qq)
            // The name comes through getWechatNameResId rather than a direct resource reference,
            // so both share one resource id.
            5 -> ResourceUtils.getString(getWechatNameResId())
            else -> ""
        }
    }

    /**
     * 获取当前语音助手默认选中的开启自动启动通话录音的应用
     *
     */
    @JvmStatic
    fun getAutoRecordDefaultApps(defaultChecked: Boolean): List<SwitchApp> {
        // Every entry gets the same isChecked value and carries only its package name, with no
        // icon or label. With two packages listed, the result always has two items.
        val autoRecordApps: MutableList<SwitchApp> = ArrayList()
        for (pkg in AUTO_RECORD_PACKAGES) {
            val item = SwitchApp(pkg)
            item.isChecked = defaultChecked
            autoRecordApps.add(item)
        }
        AppLog.debug("SupportAppsUtil", "getAutoRecordDefaultApps: ${autoRecordApps.size}")
        return autoRecordApps
    }

    /**
     * 根据包名获取应用类型：5-微信，4-QQ，7-其他
     *
     */
    @JvmStatic
    fun getAppTypeByPackage(packageName: String): Int {
        // Unlisted packages fall to 7, which getAppNameByType turns into an empty string.
        return when (packageName) {
            "com.tencent.mm" -> 5
            "com.tencent.mobileqq" -> 4
            else -> 7
        }
    }

    /**
     * 获取会议的包名
     *
     */
    fun getMeetingPackages(): Array<String> {
        // Returns the array itself rather than a copy, so all callers share one instance.
        return MEETING_PACKAGES
    }

    /**
     * 获取远程会议的包名
     *
     */
    fun getMeetAppPackages(): Array<String> {
        return MEET_APP_PACKAGES
    }

    /**
     * 获取窗口类名
     *
     */
    fun getActivityClassNames(): ArrayList<String> {
        // This is the same list instance that SceneServiceUtils.createUpdateExtras sends to the
        // scene service as the activityList extra.
        return ACTIVITY_CLASS_NAMES
    }

    /**
     * 获取智音默认选择的应用
     *
     */
    @JvmStatic
    fun getSmartVoiceDefaultApps(defaultChecked: Boolean): List<SwitchApp> {
        // Builds one bare entry per package, five in all, each checked or unchecked as
        // defaultChecked says.
        val smartVoiceApps: MutableList<SwitchApp> = ArrayList()
        for (pkg in SMART_VOICE_PACKAGES) {
            val item = SwitchApp(pkg)
            item.isChecked = defaultChecked
            smartVoiceApps.add(item)
        }
        AppLog.debug("SupportAppsUtil", "getSmartVoiceDefaultApps: ${smartVoiceApps.size}")
        return smartVoiceApps
    }

    @JvmStatic
    fun getTeamTalkPackage(): String {
        return "com.teamtalk.im"
    }

    /**
     * 获取智音默认添加的应用
     *
     */
    @JvmStatic
    fun getSmartVoiceAppendDefaultApps(defaultChecked: Boolean): List<SwitchApp> {
        // Same pattern as getSmartVoiceDefaultApps, over a list of thirteen packages, so the
        // result always has thirteen entries.
        val smartVoiceApps: MutableList<SwitchApp> = ArrayList()
        for (pkg in SMART_VOICE_APPEND_DEFAULT_PACKAGES) {
            val item = SwitchApp(pkg)
            item.isChecked = defaultChecked
            smartVoiceApps.add(item)
        }
        AppLog.debug(
            "SupportAppsUtil",
            "getSmartVoiceAppendDefaultApps: defaultChecked = $defaultChecked ${smartVoiceApps.size}"
        )
        return smartVoiceApps
    }

    /**
     * 保存名字命名
     *
     */
    @JvmStatic
    fun getSaveNameText(name: String): String {
        // The given name fills the save_name_wechat resource's format argument, formatted with the
        // application context.
        return AccessibilityApplication.sContext.getString(R.string.save_name_wechat, name)
    }

    @JvmStatic
    fun getWechatNameResId(): Int {
        return R.string.support_app_name_wechat
    }

    @JvmStatic
    fun setThirdSummaryEnabled() {
        // Writing 1 marks the migration done, and syncThirdSummarySwitch compares against exactly
        // 1 to decide whether to skip.
        SubtitlePrefDb.setSynchronizedThirdSummarySwitch(1)
    }

    @JvmStatic
    fun scheduleThirdSummarySwitch() {
        // The sync makes a cross-process provider call and several preference writes, so it runs
        // on a pool thread. The caller gets no result or completion signal.
        ThreadUtils.executeOnPool { syncThirdSummarySwitch() }
    }

    /**
     * Migrates the third-party summary settings once: merges the provider's switch values with
     * local ones, updates per-app selections, saves and posts them, then sets the done flag.
     */
    private fun syncThirdSummarySwitch() {
        try {
            val synchronizedSummarySwitch = SubtitlePrefDb.getSynchronizedThirdSummarySwitch()
            AppLog.debug("SupportAppsUtil", "getThirdSummarySwitch $synchronizedSummarySwitch")
            // Any value other than 1 runs the migration. A throw anywhere before the flag is
            // written leaves it unset, so the next scheduled call starts over.
            if(synchronizedSummarySwitch != 1) {
                val autoOpenSubtitleEnabled = SubtitlePrefDb.isAutoOpenSubtitleEnabled(AccessibilityApplication.sContext)
                AppLog.debug(
                    "SupportAppsUtil",
                    "getThirdSummarySwitch not: autoOpenSubtitle = $autoOpenSubtitleEnabled"
                )
                // The old auto-subtitle switch is turned off here, but its earlier value stays in
                // autoOpenSubtitleEnabled and is carried into the smart voice switch and the app
                // selections below.
                if (autoOpenSubtitleEnabled) {
                    SubtitlePrefDb.setAutoOpenSubtitleSwitch(AccessibilityApplication.sContext, false)
                }
                val triple = queryStatusWithProvider()
                val supportApps = triple.second
                // Either source turning a switch on wins. For example, provider value 0 with a
                // stored true still gives true, and only 0 from the provider together with a
                // stored false gives false.
                val autoSmartVoiceSwitch = triple.first == 1 || SmartVoiceDataManger.readAutoSmartVoiceSwitchStatus()
                val autoRecordSwitch = triple.third == 1 || SmartVoiceDataManger.readAutoRecordSwitchStatus()
                SubtitlePrefDb.setAutoSmartVoiceSwitch(autoOpenSubtitleEnabled || autoSmartVoiceSwitch)
                SubtitlePrefDb.setAutoRecordSwitch(autoRecordSwitch)
                // Both lists are loaded before applySupportAppsChecked changes their checked flags
                // and saves them under the matching key.
                val smartVoiceApps = SmartVoiceDataManger.getSmartVoiceApps(filter = false)
                val autoRecordApps = SmartVoiceDataManger.getAutoRecordApps(filter = false)
                applySupportAppsChecked(supportApps, smartVoiceApps, "smart_voice", autoOpenSubtitleEnabled)
                applySupportAppsChecked(supportApps, autoRecordApps, "auto_record", autoOpenSubtitleEnabled)
                // 原自动字幕开启时，同时开启智能语音开关
                SmartVoiceDataManger.autoSmartVoiceSwitchStatus.postValue(autoOpenSubtitleEnabled || autoSmartVoiceSwitch)
                SmartVoiceDataManger.autoRecordSwitchStatus.postValue(autoRecordSwitch)
                // The flag is written last, so it records completion only after every write and
                // post above has finished without throwing.
                setThirdSummaryEnabled()
                AppLog.debug("SupportAppsUtil", "getThirdSummarySwitch: ${supportApps?.size}, $autoSmartVoiceSwitch, $autoRecordSwitch")
            }
        } catch (th: Throwable) {
            AppLog.error("SupportAppsUtil", "getThirdSummarySwitch exception $th")
        }
    }

    /**
     * Asks the external provider for the AI speech auto switch, the per-package status strings and
     * the record auto switch. A null bundle or a failed call returns 0, null and 0.
     */
    private fun queryStatusWithProvider(): Triple<Int, Array<String>?, Int> {
        AppLog.debug("SupportAppsUtil", "triple: load with provider")
        // 出现异常时保留已读取到的值
        var aiSpeechAutoSwitch = 0
        var supportApps: Array<String>? = null
        var recordAutoSwitch = 0
        try {
            val bundle = AccessibilityApplication.sContext.contentResolver.call(
                "com.oplus.thirdapp.toogle.status",
                "call_query_ai_speech_settings",
                null,
                null
            )
            if (bundle == null) {
                AppLog.debug("SupportAppsUtil", "triple: bundle is null")
            } else {
                aiSpeechAutoSwitch = bundle.getInt("ai_speech_auto_switch", 0)
                recordAutoSwitch = bundle.getInt("record_auto_switch", 0)
                supportApps = bundle.getStringArray("record_package_switch")
            }
        } catch (th: Throwable) {
            AppLog.error("SupportAppsUtil", "triple call error ${th.message}")
        }
        return Triple(aiSpeechAutoSwitch, supportApps, recordAutoSwitch)
    }

    /**
     * Marks entries in apps as checked from the provider's package status strings and the old
     * auto-subtitle state, then saves the list as JSON under the preference chosen by prefKey.
     */
    private fun applySupportAppsChecked(
        supportApps: Array<String>?,
        apps: List<SwitchApp>?,
        prefKey: String,
        autoOpenSubtitleEnabled: Boolean
    ) {
        // When either list is null or empty, nothing is saved, so the stored selections for that
        // key stay as they were.
        if (apps.isNullOrEmpty() || supportApps.isNullOrEmpty()) {
            AppLog.debug("SupportAppsUtil", "updateSupportApps supportApps is null")
            return
        }

        val supportAppMap = LinkedHashMap<String, String>()
        // Each entry is read as package, dash, status; for example "a.b-1" maps a.b to "1".
        // Entries without a dash are dropped, anything after a second dash is ignored, and a later
        // entry for the same package overwrites an earlier one.
        supportApps.forEach { packageAndStatus ->
            val tokens = packageAndStatus.split("-", limit = 0)
            if (tokens.size < 2) {
                return@forEach
            }
            supportAppMap[tokens[0]] = tokens[1]
        }

        // The filtered map holds at most this app's own entry, so status[app.pkgName] equals
        // supportAppMap[app.pkgName].
        apps.forEach { app ->
            val status = LinkedHashMap<String, String>().let { filtered ->
                supportAppMap.entries.forEach { entry ->
                    if (entry.key == app.pkgName) {
                        filtered[entry.key] = entry.value
                    }
                }
                filtered
            }

            // Checks are only added, never cleared, so an already checked app stays checked. A
            // meeting app is turned on whenever the old auto-subtitle switch was on, whatever its
            // status. Otherwise only status "1" checks an app, and "0" or an absent package leaves
            // it as it was.
            if ((autoOpenSubtitleEnabled && app.isMeetApp) || status[app.pkgName] == "1") {
                app.isChecked = true
            }
        }

        // Any other prefKey leaves the in-memory apps changed but saves nothing.
        when (prefKey) {
            "smart_voice" -> SubtitlePrefDb.setSmartVoiceSupportedApps(GsonUtil.toJson(apps))
            "auto_record" -> SubtitlePrefDb.setAutoRecordSupportedApps(GsonUtil.toJson(apps))
        }
    }
}
