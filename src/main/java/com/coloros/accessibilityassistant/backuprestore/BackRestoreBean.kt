/*
 * Carries the assistant's settings through backup as a Gson-serialized bean. backup copies each
 * preference value into a field and returns the bean, and restore writes the fields back. The two
 * supported-app lists are restored only when isExport was recorded and equals the current device's
 * VersionUtils.isFeatureDisabled(). Restore always switches the auto-open subtitle option off and
 * then refreshes the third-party summary state.
 */
package com.coloros.accessibilityassistant.backuprestore

import android.content.Context

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.utils.VersionUtils

private const val TAG:String = "BackRestoreBean"

@Keep
class BackRestoreBean {
    /**
     * These initial values are what restore writes for fields absent from the JSON, since the
     * no-argument constructor runs them.
     */
    var mEnableSmartVoiceSwitch = true

    var mLanguage: Int = 0

    var mVoice: Int = 0

    var mStatement: Boolean = false

    var mSmartVoice: Boolean = false

    var mAutoRecord: Boolean = false

    var mSupportAppsSmartVoice: String = ""

    var mSupportAppsAutoRecord: String = ""

    /**
     * Nullable so a snapshot without this value is told apart, and the app lists are then left
     * unchanged.
     */
    var isExport: Boolean? = null

    fun backup(context: Context): BackRestoreBean {
        mEnableSmartVoiceSwitch = SubtitlePrefDb.isEnableSmartVoiceSwitchOn()
        mLanguage = ConfigPrefs.languageType
        mVoice = ConfigPrefs.voiceType
        mStatement = ConfigPrefs.statementType
        mSmartVoice = SubtitlePrefDb.isAutoSmartVoiceSwitchOn()
        mAutoRecord = SubtitlePrefDb.isAutoRecordSwitchOn()
        mSupportAppsSmartVoice = SubtitlePrefDb.getSmartVoiceSupportedApps()
        mSupportAppsAutoRecord = SubtitlePrefDb.getAutoRecordSupportedApps()
        // Records the device's flag so restore can compare it with the target device.
        isExport = VersionUtils.isFeatureDisabled()
        AppLog.debug(TAG,
                "BackRestoreBean backup mEnableSmartVoiceSwitch = " + mEnableSmartVoiceSwitch + "mLanguage = " + mLanguage + " mVoice: " + mVoice + " mStatement: " +
                        mStatement + " mSmartVoice: " + mSmartVoice + " mAutoRecord: " + mAutoRecord +
                        " mSupportAppsSmartVoice: " + mSupportAppsSmartVoice + " mSupportAppsAutoRecord: " + mSupportAppsAutoRecord + " isExport: " + isExport)
        // Returning the bean lets the backup plugin serialize it in one call.
        return this
    }

    fun restore(context: Context) {
        AppLog.debug(TAG,
                "BackRestoreBean restore mEnableSmartVoiceSwitch = " + mEnableSmartVoiceSwitch + "mLanguage = " + mLanguage + " mVoice: " + mVoice + " mStatement: "
                        + mStatement + " mSmartVoice: " + mSmartVoice + " mAutoRecord: " + mAutoRecord +
                        " mSupportAppsSmartVoice: " + mSupportAppsSmartVoice + " mSupportAppsAutoRecord: " + mSupportAppsAutoRecord + " isExport: " + isExport
                        + " VersionUtils.isExport: " + VersionUtils.isFeatureDisabled())

        SubtitlePrefDb.setEnableSmartVoiceSwitch(mEnableSmartVoiceSwitch)
        ConfigPrefs.languageType = mLanguage
        ConfigPrefs.voiceType = mVoice
        ConfigPrefs.statementType = mStatement
        SubtitlePrefDb.setAutoSmartVoiceSwitch(mSmartVoice)
        SubtitlePrefDb.setAutoRecordSwitch(mAutoRecord)
        // For example, a snapshot with true restored on a device reporting false keeps that
        // device's own app lists.
        if (isExport != null) {
            if (VersionUtils.isFeatureDisabled() == isExport) {
                SubtitlePrefDb.setSmartVoiceSupportedApps(mSupportAppsSmartVoice)
                SubtitlePrefDb.setAutoRecordSupportedApps(mSupportAppsAutoRecord)
            }
        }
        //还原数据：默认关闭自动悬浮字幕
        SubtitlePrefDb.setAutoOpenSubtitleSwitch(AccessibilityApplication.sContext, false)
        //更新第三方摘要状态
        SupportAppsUtil.setThirdSummaryEnabled()
    }
}
