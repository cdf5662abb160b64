/*
 * Holds the metadata of one captured audio session for the global summary feature and derives
 * display, file-naming and classification values from callType through AudioStreamClassifier.
 * Instances are usually built from a Bundle by fromBundle, which also sets nickName outside the
 * constructor. Most derived properties are getters, so they follow later changes to the mutable
 * callType, callName and isMultiplePeopleMode. modifyAppInfo merges a newer instance into this one
 * in place, rewriting the name and mode fields and reporting a change through its callback.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.os.Bundle
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.summary.BaseSummaryInfo
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.accessibilityassistant.utils.SupportAppsUtil

@Keep
data class GlobalSummaryInfo(
    override val callId: String,
    override var callName: String,
    override var callState: Int,
    override val callUuid: String?,
    override var callType: Int = 9,
    override var callPackageName: String?,
    var appName: String?,
    override var isMultiplePeopleMode: Boolean = true,
    val uid: Int): BaseSummaryInfo(callId, callName, callState, callUuid, callType, callPackageName, isMultiplePeopleMode) {

    var nickName: String? = null

    /**
     * True when callType is a TTS stream per AudioStreamClassifier; modifyAppInfo treats such an
     * entry as replaceable by one that is not.
     */
    val isOtherType: Boolean
        get() = AudioStreamClassifier.isTtsStream(callType)

    val isThirdCallType: Boolean
        get() = AudioStreamClassifier.isAlarmOrNotificationStream(callType)

    val isMeetAndCallType: Boolean
        get() = AudioStreamClassifier.isAlarmOrNotificationStream(callType) || AudioStreamClassifier.isSystemEnforcedStream(callType)

    /**
     * For alarm or notification types this follows isMultiplePeopleMode; every other type yields
     * true.
     */
    val isIgnoreRole: Boolean
        get() = if (AudioStreamClassifier.isAlarmOrNotificationStream(callType)) isMultiplePeopleMode else true

    /**
     * 2 for alarm, notification or system-enforced types and 1 otherwise, so isMeetAndCallType is
     * true exactly when this is 2.
     */
    val sceneType: Int
        get() = if (AudioStreamClassifier.isAlarmOrNotificationStream(callType)||AudioStreamClassifier.isSystemEnforcedStream(callType)) 2 else 1

    val isVideoSceneType: Boolean
        get() = sceneType == 1

    fun getRecordAudioSource(): String {
        return AudioStreamClassifier.getStreamGroupName(callType)
    }

    /**
     * Empty in multiple-people mode, which sends getFormatSaveFileName to its plain callName
     * branch.
     */
    fun getSingleModeName(): String{
        return if (isMultiplePeopleMode){
            ""
        }else{
            callName
        }
    }

    fun getFormatSaveFileName(postfix: String, startTime: Long): String {
        val callDate= CallUiStatus.getFileFormatTime(startTime)
        // In single mode the name gets a leading dash and passes through
        // SupportAppsUtil.getSaveNameText; otherwise callName and the date are joined directly.
        val saveName= if(getSingleModeName().isNotEmpty()){
            SupportAppsUtil.getSaveNameText("-"+getSingleModeName()+callDate)
        }else{
            "${callName}${callDate}"
        }
        // Strips \ / : * ? " < > | after the postfix is added. For example, callName "A/B" in
        // multiple-people mode with postfix "txt" yields "AB", then the date, then ".txt".
        val formatName = "$saveName.$postfix".replace(Regex("[\\\\/:*?\"<>|]"), "")
        AppLog.debug(TAG, "getFormatSaveFileName:$formatName")
        return formatName
    }

    fun toAppInfo(): String? {
        val pkg = callPackageName
        // A null or empty package yields null instead of JSON.
        if (pkg.isNullOrEmpty()) {
            AppLog.debug(TAG, "toAppInfo callPackageName null")
            return null
        }
        // 数字 → 英文字符串
        val typeStr = when {
            // Checked in order, so system-enforced or ring/music types win over the DTMF check.
            AudioStreamClassifier.isSystemEnforcedStream(callType) ||
                    AudioStreamClassifier.isRingOrMusicStream(callType) -> "meeting"
            AudioStreamClassifier.isDtmfStream(callType) -> "video"
            else -> "other"
        }
        val json= GsonUtil.toJson3(mapOf("type" to typeStr, "name" to callName, "package" to pkg,))
        AppLog.debug(TAG, "toAppInfo:$json")
        return json
    }

    /**
     * At most one branch runs, and callBack(true) fires only when fields change; it is never
     * called with false here. The second branch adopts newData's nickName as callName when this
     * entry has none and both share a package, but it does not assign this.nickName, so later
     * calls with such data take that branch again.
     */
    fun modifyAppInfo(newData: GlobalSummaryInfo, callBack: (Boolean) -> Unit = {}) {
        val updateName = isOtherType && !newData.isOtherType
        AppLog.info(TAG, "modifyAppInfo updateName: $updateName  isEmptyName:${callName.isEmpty()} newData.nickName:${newData.nickName?.isNotEmpty()} package:${newData.callPackageName == callPackageName}")
        if (updateName) {
            callName = newData.callName
            isMultiplePeopleMode = newData.isMultiplePeopleMode
            appName = newData.appName
            callBack(true)
        } else if (nickName.isNullOrEmpty() && !newData.nickName.isNullOrEmpty() && newData.callPackageName == callPackageName) {
            callName = newData.nickName ?: newData.callName
            isMultiplePeopleMode = newData.isMultiplePeopleMode
            callBack(true)
        }
    }

    companion object{
        private const val TAG = "GlobalSummaryInfo"
        /**
         * Absent keys give empty strings, a null callUuid, callType 9, callState 1, uid -1 and
         * multiple-people mode. nickName is set after construction because it is not a constructor
         * parameter, and it stays null when the key is missing.
         */
        fun fromBundle(info: Bundle): GlobalSummaryInfo {
            val globalSummaryInfo = GlobalSummaryInfo(
                callId = info.getString("callId", ""),
                callName = info.getString("callName", ""),
                appName = info.getString("appName", ""),
                callUuid = info.getString("callUuid", null),
                callType = info.getInt("callType", 9),
                callState = info.getInt("callState", 1),
                callPackageName = info.getString("callPackageName", ""),
                isMultiplePeopleMode = info.getBoolean("isMultiplePeopleMode", true),
                uid = info.getInt("uid", -1)
            )
            globalSummaryInfo.nickName =info.getString("nickName")
            return globalSummaryInfo
        }
    }
}
