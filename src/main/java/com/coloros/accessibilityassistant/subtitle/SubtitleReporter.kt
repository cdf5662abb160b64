/*
 * Sends subtitle analytics events through TrackSimpleUtil.trackSimpleEvent. Before sending, every
 * method except the two language-status ones writes a debug line under the "Reporter" tag. Each
 * parameter is put into the event as a string inside the builder lambda, and booleans become "1"
 * or "0". The object keeps no state, so its methods can be called in any order and from any
 * caller.
 */
package com.coloros.accessibilityassistant.subtitle

import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.utils.AppLog

object SubtitleReporter {
    fun reportExitNote(status: String) {
        AppLog.debug("Reporter", "reportExitNote() status:$status")
        // The status string is sent unchanged under key_exit_subtitle.
        TrackSimpleUtil.trackSimpleEvent("event_exit_subtitle") {
            put("key_exit_subtitle", status)
        }
    }
    fun reportNotAgreeUserPlan() {
        AppLog.debug("Reporter", "reportNotAgreeUserPlan()")
        TrackSimpleUtil.trackSimpleEvent("event_not_agree_user_plan")
    }
    fun reportSaveNotePicNum(picNum: String) {
        AppLog.debug("Reporter", "reportSaveNotePicNum(),picNum:${picNum}")
        // The picture count is passed in as a string and recorded as given, with no parsing or
        // range check.
        TrackSimpleUtil.trackSimpleEvent("event_save_note_pic_num") {
            put("key_pic_num", picNum)
        }
    }
    fun reportScrollSubtitle() {
        AppLog.debug("Reporter", "reportScrollSubtitle()")
        TrackSimpleUtil.trackSimpleEvent("event_view_history_subtitle")
    }
    fun reportSelectLanguage(sourceLanguage: String, tagLanguage: String, showTwoLanguage: Boolean?) {
        AppLog.debug("Reporter", "reportSelectLanguage(),sourceLanguage:$sourceLanguage tagLanguage:$tagLanguage,showTwoLanguage=${showTwoLanguage}")
        TrackSimpleUtil.trackSimpleEvent("event_language_select") {
            put("key_select_source_language", sourceLanguage)
            put("key_select_target_language", tagLanguage)
            // When showTwoLanguage is null the key is left out of the event entirely; true sends
            // "1" and false sends "0".
            showTwoLanguage?.let { isShow -> put("key_show_two_language", if (isShow) "1" else "0")}
        }

    }
    fun reportConvertWindowStatus(status: String) {
        AppLog.debug("Reporter", "reportConvertWindowStatus()")
        TrackSimpleUtil.trackSimpleEvent("event_subtitle_form_status") {
            // Unlike the other events, the key here is formStyle rather than a key_ prefixed name.
            put("formStyle", status)
        }
    }
    fun reportVoiceAppName(name: String) {
        AppLog.debug("Reporter", "reportVoiceAppName()")
        TrackSimpleUtil.trackSimpleEvent("event_subtitle_voice_source_name") {
            put("key_subtitle_voice_source_name", name)
        }
    }
    fun reportAgreePrivacySecurity(isAgree: Boolean) {
        AppLog.debug("Reporter", "reportAgreePrivacySecurity()")
        TrackSimpleUtil.trackSimpleEvent("event_agree_privacy_security") {
            // The boolean is encoded the same way as showTwoLanguage above, so true is sent as
            // "1".
            put("isAgree", if (isAgree) "1" else "0")
        }
    }
    fun reportClickExportToNote() {
        AppLog.debug("Reporter", "reportClickExportToNote()")
        TrackSimpleUtil.trackSimpleEvent("event_click_export_to_note")
    }
    /**
     * 字幕窗口由全屏浮窗模式切换到分离模式-记录
     */
    fun reportFloatModeToSplitMode() {
        AppLog.debug("Reporter", "reportFloatModeToSplitMode()")
        TrackSimpleUtil.trackSimpleEvent("event_float_mode_to_split")
    }

    fun reportLongClickSidebarEnterSplitMode() {
        AppLog.debug("Reporter", "LongClickSidebarEnterSplitMode()")
        TrackSimpleUtil.trackSimpleEvent("event_long_click_sidebar_enter_split")
    }

    /**
     * 源语言状态
     */
    fun reportSourceLanguageStatus(sourceLanguage: String) {
        // This method and the target-language one below write no debug line, and each uses its
        // event name as its only key.
        TrackSimpleUtil.trackSimpleEvent("event_source_language_status") {
            put("event_source_language_status", sourceLanguage)
        }
    }

    /**
     * 目标语言状态
     */
    fun reportTargetLanguageStatus(tagLanguage: String) {
        TrackSimpleUtil.trackSimpleEvent("event_target_language_status") {
            put("event_target_language_status", tagLanguage)
        }
    }
    /**
     * 展示了隐私安全页面
     */
    fun reportShowPrivacySecurity(fromType: Int){
        AppLog.debug("Reporter", "reportShowPrivacySecurity,fromType=$fromType")
        // 来源为 -1 时按 4 上报
        val from = if (fromType == -1) 4 else fromType
        TrackSimpleUtil.trackSimpleEvent("event_show_privacy_security") {
            put("from", from.toString())
        }
    }
}
