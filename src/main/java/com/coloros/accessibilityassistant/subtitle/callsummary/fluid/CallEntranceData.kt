/*
 * Chooses which app is capturing call audio and packs its details into a Bundle for a summary.
 * getRecordAudioInfo and getCurrentRecordAudioInfo are the entry points. Candidates come from
 * getActiveRecordAppName and are narrowed by the saved smart voice apps and the foreground
 * package; buildRecordBundle then resolves nickname, call type and display name. The object also
 * holds process-wide state: a deduplicated VoIP package list used as a last fallback, the last
 * call name and a summary click callback. destroy clears only the list and the callback.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Bundle
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SimpleAudioSceneInfo
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioDetailData
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioRecordingHelper
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.utils.SwitchApp
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Collectors

object CallEntranceData {

    private var summaryCallback: AutoStartFunctionInfo? = null
    private var lastCallName = ""
    val voipPackages = CopyOnWriteArrayList<String>()
    private const val TAG = "EntranceData"

    /**
     * True only when the auto record switch is on and a checked saved entry has the same package;
     * with the switch off the saved list is not scanned at all.
     */
    fun isCurrentSupportAutoRecord(pkgName: String?): Boolean {
        val list = SmartVoiceDataManger.getAutoRecordApps()
        val isSwitchOpen = SmartVoiceDataManger.readAutoRecordSwitchStatus()
        var autoRecordSwitchApp: SwitchApp? = null
        if (isSwitchOpen) {
            for (app in list) {
                if (app.pkgName == pkgName && app.isChecked) {
                    autoRecordSwitchApp = app
                    break
                }
            }
        }
        val result = autoRecordSwitchApp != null
        AppLog.info(TAG, "isCurrentSupportAutoRecord, result = $result")
        return result
    }

    // 检查当前录音应用是否支持录音类型
    fun isCurrentAppSupportRecord(): Boolean {
        // Gives true as soon as any active record app passes VoipReceiverHelper.isWeChatPackage;
        // an empty list gives false.
        val supportAppList = getActiveRecordAppName()
        for (supportApp in supportAppList) {
            if (VoipReceiverHelper.isWeChatPackage(supportApp.packageName)) {
                return true
            }
        }
        return false
    }

    // 根据正在录音的应用构建录音信息
    fun getRecordAudioInfo(): Bundle {
        AppLog.info(TAG, "getRecordAudioInfo")
        // The flag is true only when the pick came from active record apps matched to saved apps.
        // Only then are a uid and, later, a nickname looked up; otherwise uid is -1.
        val (appName, fromPriority1AndIsLastName) = getBestFrontActiveAudioRecord()
        val uid = if (fromPriority1AndIsLastName) AppUtils.getAppUid(appName?.packageName) else -1
        val mAppName = appName?.packageName
        val mName = appName?.name
        return buildRecordBundle(mAppName, mName, uid, fromPriority1AndIsLastName)
    }

    /**
     * 优先获取正在录音的app
     */
    private fun getBestFrontActiveAudioRecord(): Pair<SimpleAudioSceneInfo?, Boolean> {
        // needCheckChecked is false here, so a saved app matches even when it is unchecked.
        val supportList = filterSupportedApps(
            getActiveRecordAppName(),
            SmartVoiceDataManger.getSmartVoiceAppsAddTT(),
            false,
        )
        AppLog.info(TAG, "getBestFrontActiveAudioRecord, activeSupportList = ${supportList?.size}")
        val useAppName = VoipScenesManager.getTopActivityPackageName()
        // A null or empty match, for example when nothing is recording, falls back to apps found
        // by pid and marks the pick as not record-sourced.
        return if (supportList.isNullOrEmpty()) {
            val supportRecordPlayingAppList = VoipScenesManager.getActiveAppsByPid()
            AppLog.info(TAG, "getActiveAudioAppName, size = ${supportRecordPlayingAppList.size}")
            Pair(findMatchingRecord(supportRecordPlayingAppList, useAppName), false)
        } else {
            Pair(findMatchingRecord(supportList, useAppName), true)
        }
    }

    private fun filterSupportedApps(
        activeList: List<SimpleAudioSceneInfo>,
        savedApps: List<SwitchApp>?,
        needCheckChecked : Boolean,
    ): List<SimpleAudioSceneInfo>? {
        // Returns null when there is nothing to compare; the caller treats null and an empty
        // result alike.
        if (activeList.isEmpty() || savedApps.isNullOrEmpty()) return null
        val supportedApps = ArrayList<SimpleAudioSceneInfo>()
        // Output keeps activeList order, and break adds each active entry at most once. Example:
        // active [A, B, C] with saved [C, A] gives [A, C].
        for (active in activeList) {
            for (saved in savedApps) {
                if (active.packageName == saved.pkgName) {
                    if (!needCheckChecked || saved.isChecked) {
                        supportedApps.add(active)
                        break
                    }
                }
            }
        }
        return supportedApps
    }

    /**
     * 查找匹配的录音信息
     */
    private fun findMatchingRecord(
        list: List<SimpleAudioSceneInfo>,
        useAppName: String?,
    ): SimpleAudioSceneInfo? {
        // Example: list [A, B] with useAppName B returns B, and with C or no name returns A; an
        // empty list returns null in every case.
        if (useAppName.isNullOrEmpty()) {
            return list.getOrNull(0)
        }
        return list.firstOrNull { it.packageName == useAppName } ?: list.getOrNull(0)
    }

    /**
     * 解析真实名称
     */
    private fun resolveRealName(appName: String?, callType: Int): String {
        // Fallback chain: the given app name, then SupportAppsUtil's name for callType, then the
        // global_aigc_settings_title string.
        var realName = appName ?: ""
        AppLog.debug(TAG, "getRecordAudioInfo realName 1 $realName")
        if (realName.isEmpty()) {
            realName = SupportAppsUtil.getAppNameByType(callType)
        }
        if (realName.isEmpty()) {
            return ResourceUtils.getString(R.string.global_aigc_settings_title)
                .also { AppLog.debug(TAG, "getRecordAudioInfo realName 2 $it") }
        }
        return realName
    }

    /**
     * 解析昵称
     */
    private fun resolveNickName(pkgName: String?, isFromRecord: Boolean): String? {
        // Returns null for non-record picks, which buildRecordBundle reads as multi-person mode.
        return if (isFromRecord) {
            VoipReceiverHelper.getNicknameByPackage(pkgName)
        } else null
    }

    /**
     * 构建录音信息
     */
    private fun buildRecordBundle(
        pkgName: String?,
        appName: String?,
        uid: Int?,
        isFromRecord: Boolean
    ): Bundle {
        val nickName = resolveNickName(pkgName, isFromRecord)
        // An empty or missing nickname means multi-person mode, and callName then comes from
        // resolveRealName.
        val isMultiplePeopleMode = nickName.isNullOrEmpty()
        AppLog.debug(TAG, "getRecordAudioInfo isMultiplePeopleMode  $isMultiplePeopleMode")
        val callType = getCallTypeFromPackage(pkgName, isFromRecord)
        val realName = if (nickName.isNullOrEmpty()) resolveRealName(appName, callType) else nickName

        val bundle = Bundle()
        // A fresh UUID is made on each call and stored under both callId and callUuid; a null uid
        // is stored as -1.
        val uuid = UUID.randomUUID().toString()
        bundle.putString("callId", uuid)
        bundle.putString("callUuid", uuid)
        bundle.putString("callName", realName)
        bundle.putString("appName", appName)
        bundle.putInt("uid", uid ?: -1)
        bundle.putInt("callState", 1)
        bundle.putBoolean("isMultiplePeopleMode", isMultiplePeopleMode)
        bundle.putInt("callType", callType)
        bundle.putString("callPackageName", pkgName)
        bundle.putString("nickName", nickName)
        return bundle
    }

    fun addVoipPackage(pkgName: String) {
        if (!voipPackages.contains(pkgName)) {
            AppLog.info(TAG, "addVoipPackage, ${AppUtils.maskPackageName(pkgName)}")
            voipPackages.add(pkgName)
        }
    }

    fun getLastCallName(): String {
        return lastCallName
    }

    fun setLastCallName(name: String) {
        lastCallName = name
    }

    fun setSummaryClickCallBack(callback: AutoStartFunctionInfo?) {
        summaryCallback = callback
    }

    fun getSummaryClickCallBack(): AutoStartFunctionInfo? {
        return summaryCallback
    }

    fun destroy() {
        voipPackages.clear()
        summaryCallback = null
        AppLog.info(TAG, "destroy: clear success")
    }

    fun getActiveRecordAppName(audioManager: AudioManager? = VoipScenesManager.getAudioManager(), needCheckSilence: Boolean = true): List<SimpleAudioSceneInfo> {
        // Every return below is a subset of this voice-track list, so an app recording without a
        // voice track is never returned.
        val activeList = VoipScenesManager.getActiveAudioAppName(audioManager, "get_voice_track_pid")
        AppLog.debug(TAG, "getActiveRecordAppName, trackList size = ${activeList.size}")
        // First path: when active recording is reported, each record package is mapped to its
        // track entry in record order, and packages with no track entry are skipped. Silenced
        // clients are dropped by default. If nothing is left after filtering, the pid-based path
        // below runs.
        if (AudioRecordingHelper.isRecordingActiveNow()) {
            var activeAudioRecords = AudioRecordingHelper.getActivePackages()
            if (needCheckSilence) {
                activeAudioRecords = activeAudioRecords?.filter { !it.isClientSilenced } as ArrayList<AudioDetailData>?
            }
            if (activeAudioRecords.isNullOrEmpty().not()) {
                val resultList = ArrayList<SimpleAudioSceneInfo>()
                for (activeAudioRecord in activeAudioRecords ?: emptyList()) {
                    val sceneInfo = activeList.firstOrNull { it.packageName == activeAudioRecord.packageName }
                    if (null != sceneInfo) {
                        resultList.add(sceneInfo)
                    }
                }
                AppLog.debug(TAG, "getActiveRecordAppName, support, record size = ${activeAudioRecords?.size}, size = ${resultList.size}")
                return resultList
            }
        }
        // Second path: keeps track entries also present in the record pid list, compared by
        // SimpleAudioSceneInfo equality. Only if that is empty and VoIP packages are registered
        // are the track entries whose package is in voipPackages returned instead.
        val recordList = VoipScenesManager.getActiveAudioAppName(audioManager, "get_record_pid")
        val resultList = activeList.stream().filter { info -> recordList.contains(info) }.collect(Collectors.toList())
        if (voipPackages.isNotEmpty()) {
            if (resultList.isEmpty()) {
                val voipResultList = activeList.stream().filter { info -> voipPackages.contains(info.packageName) }.collect(Collectors.toList())
                AppLog.debug(TAG, "getActiveRecordAppName, support  = ${AudioRecordingHelper.isRecordingActiveNow()}, voipPackages size = ${voipPackages.size}, size = ${voipResultList.size}")
                return voipResultList
            }
        }
        AppLog.debug(TAG, "getActiveRecordAppName, support  = ${AudioRecordingHelper.isRecordingActiveNow()}, record size = ${recordList.size}, size = ${resultList.size}")
        return resultList
    }

    fun getCurrentRecordAudioInfo(): Bundle {
        // A non-empty record type from GlobalRecordManager builds the bundle for its package
        // directly, treated as record-sourced when the type contains mic. A null or empty type
        // falls back to getRecordAudioInfo.
        val info = GlobalRecordManager
        val packageName = info.packageName
        val callType = info.recordType
        AppLog.info(TAG, "getRecordAudioInfo, current packageName = ${AppUtils.maskPackageName(packageName)}, callType = $callType")
        
        // 如果存在录音信息, 则尝试截取mic录音信息
        if (callType != null && callType.isNotEmpty()) {
            val isRecord = callType.contains("mic")
            return buildBundleForPackage(packageName, isRecord)
        }
        return getRecordAudioInfo()
    }

    fun buildBundleForPackage(pkgName: String?, isFromRecord: Boolean): Bundle {
        // uid is looked up only for record-sourced calls, else -1, as in getRecordAudioInfo.
        val appName = if (pkgName.isNullOrEmpty()) "" else AppUtils.getAppName(pkgName)
        val uid = if (isFromRecord) AppUtils.getAppUid(pkgName) else -1
        return buildRecordBundle(pkgName, appName, uid, isFromRecord)
    }

    fun getCallTypeFromPackage(pkg: String?, mIsRecord: Boolean): Int {
        AppLog.info(TAG, "getCallTypeFromPackage pkg = ${AppUtils.maskPackageName(pkg)}, fromRecord = $mIsRecord")
        var isVideo = false
        var callType = 9
        if (!pkg.isNullOrEmpty()) {
            var recordSwitchApp: SwitchApp? = null
            // Saved apps are checked only for record-sourced calls. A match takes its type from
            // SupportAppsUtil and skips the playback check.
            if (mIsRecord) {
                val saveList = SmartVoiceDataManger.getSmartVoiceAppsAddTT()
                for (app in saveList){
                    if (app.pkgName == pkg ) {
                        recordSwitchApp = app
                        break
                    }
                }
            }

            if (recordSwitchApp != null) {
                callType = SupportAppsUtil.getAppTypeByPackage(pkg)
                AppLog.debug(TAG,"getRecordAudioInfo contains ${AppUtils.maskPackageName(pkg)}")
            } else {
                val lastRecordAudioManager = VoipScenesManager.getAudioManager()
                if (lastRecordAudioManager != null) {
                    val configurations = lastRecordAudioManager.activePlaybackConfigurations
                    if (configurations != null) {
                        isVideo = false
                        // callType becomes 8 once any active playback has media usage and stays 8.
                        // isVideo keeps only the last configuration's result, which is what the
                        // log shows. A null or empty pkg, no audio manager or no media playback
                        // leaves the default 9.
                        for (conf in configurations) {
                            isVideo = conf.audioAttributes.usage == AudioAttributes.USAGE_MEDIA
                            // 有媒体播放时按视频类型处理
                            if (isVideo) {
                                callType = 8
                            }
                        }
                    }
                }
                AppLog.debug(TAG,"getRecordAudioInfo no contains $pkg isVideo $isVideo")
            }
        }
        AppLog.info(TAG,"getCallTypeFromPackage callType $callType")
        return callType
    }
}
