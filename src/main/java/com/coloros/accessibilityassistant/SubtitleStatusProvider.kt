/*
 * Content provider that serves no rows and answers three call() methods instead: the subtitle
 * running state, the AI summary switch state, and an update of the AI speech settings. call()
 * picks a private helper by method name, and each helper returns a new Bundle. Unknown method
 * names go on to the base ContentProvider.call. The settings update first checks the extras and
 * call-summary support, then writes the switch values to PreferenceStore and sets a secure
 * setting.
 */
package com.coloros.accessibilityassistant

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.PreferenceStore

class SubtitleStatusProvider : ContentProvider() {

    companion object {
        private const val TAG = "SubtitleStatusProvider"
        /**
         * A caller passes this name to call() and gets back 1 or 0 as an Int under the "status"
         * key.
         */
        private const val METHOD_SUBTITLE_STATE = "getRunningStatus"
        private const val KEY_SUBTITLE_STATE = "status"
        private const val SUBTITLE_STATE_WORKING = 1
        private const val SUBTITLE_STATE_NOT_WORK = 0
        private const val KEY_RESULT_CODE = "result_code"

        private const val METHOD_AI_SPEECH_SETTING = "call_update_ai_speech_settings"
        private const val KEY_RECORD_AUTO_SWITCH = "record_auto_switch"
        private const val KEY_AI_SPEECH_AUTO_SWITCH = "ai_speech_auto_switch"
        private const val KEY_PACKAGE_SWITCH = "record_package_switch"
        private const val SETTINGS_ACCESSIBILITY_NOTIFY = "accessibility_notify_settings"
        /**
         * Uses the same "status" key as METHOD_SUBTITLE_STATE, but the value put there is a
         * Boolean, not an Int.
         */
        private const val METHOD_AI_STATE = "getAiSwitchStatus"
    }

    override fun onCreate(): Boolean {
        AppLog.debug(TAG, "onCreate")
        // Returning true reports the provider as loaded, with no setup done.
        return true
    }


    /**
     * None of the standard data operations do anything: query, getType and insert return null, and
     * delete and update report zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AppLog.debug(TAG, "call:$method")
        return when (method) {
            METHOD_SUBTITLE_STATE -> getSubtitleState()
            METHOD_AI_STATE -> getAigcState()
            METHOD_AI_SPEECH_SETTING -> updateAiSpeechSetting(extras)
            else -> super.call(method, arg, extras)
        }
    }

    private fun getAigcState(): Bundle? {
        val status = SettingUtils.getSummaryRealSwitchStatus()
        return Bundle().apply {
            putBoolean(KEY_SUBTITLE_STATE, status)
        }
    }

    private fun getSubtitleState(): Bundle? {
        val state = if (isSubtitleWorking()) {
            SUBTITLE_STATE_WORKING
        } else {
            SUBTITLE_STATE_NOT_WORK
        }
        return Bundle().apply {
            putInt(KEY_SUBTITLE_STATE, state)
        }
    }

    private fun isSubtitleWorking(): Boolean {
        return SubtitleViewManager.instance.isWorking()
    }

    private fun updateAiSpeechSetting(bundle: Bundle?): Bundle? {
        // Returns result_code -1 when extras are null or third-party call summary is unsupported,
        // and nothing is written in that case.
        if (bundle == null || !SettingUtils.isThirdSupportCallSummary()) {
            return Bundle().apply {
                putInt(KEY_RESULT_CODE, -1)
            }
        }
        // A missing switch key is stored as 0.
        val aiSpeechSwitch = bundle.getInt(KEY_AI_SPEECH_AUTO_SWITCH, 0)
        val recordSwitch = bundle.getInt(KEY_RECORD_AUTO_SWITCH, 0)
        val packageSwitch = bundle.getStringArray(KEY_PACKAGE_SWITCH)
        // The flag is set to 1 whatever the switch values are, and it is skipped when the provider
        // has no context.
        context?.contentResolver?.let {
            Settings.Secure.putInt(it, SETTINGS_ACCESSIBILITY_NOTIFY, 1)
        }
        PreferenceStore.put(KEY_AI_SPEECH_AUTO_SWITCH, aiSpeechSwitch)
        PreferenceStore.put(KEY_RECORD_AUTO_SWITCH, recordSwitch)
        // An array such as ["a","b"] is stored as "a,b", and a missing array is stored as null.
        PreferenceStore.put(KEY_PACKAGE_SWITCH, packageSwitch?.joinToString(","))
        AppLog.debug(TAG, "updateAiSpeechSetting: $aiSpeechSwitch, $recordSwitch, ${packageSwitch?.size}")

        return Bundle().apply {
            putInt(KEY_RESULT_CODE, 0)
        }
    }

}
