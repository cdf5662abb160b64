/*
 * Reports settings interactions as tracking events. Each method first logs its arguments through
 * AppLog, then sends one named event via TrackSimpleUtil.trackSimpleEvent, with key-value pairs
 * added in the trailing block. Booleans are sent as "1" or "0", and numbers as their toString
 * text. The methods are @JvmStatic, so Java callers can call them on the class directly rather
 * than through INSTANCE.
 */
package com.coloros.accessibilityassistant.bury

import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.utils.AppLog

internal object SettingTrackReporter {
    /**
     * 点击语言设置，如果打开双语字幕
     */
    @JvmStatic
    fun reportClickShowBilingual(isShow: Boolean) {
        AppLog.d("SettingTrackReporter", "reportClickShowBilingual,isShow=${isShow}")
        // Uses the same key as staticReportLanguageSetting for the bilingual flag, so both events
        // carry that flag under one name.
        TrackSimpleUtil.trackSimpleEvent("event_click_show_bilingual_switch") {
            "key_show_two_language" put (if (isShow) "1" else "0")
        }
    }

    /**
     * 点击字幕设置
     */
    @JvmStatic
    fun reportSubtitlePreferenceChange(font: Int, alpha: Float) {
        AppLog.d("SettingTrackReporter", "reportSubtitlePreferenceChange,font=${font},alpha=${alpha}")
        // Sends the same fields as staticReportSubtitlePreference under a different event name.
        // For example, font 2 and alpha 0.5f are sent as "2" and "0.5".
        TrackSimpleUtil.trackSimpleEvent("event_adjust_subtitle_preference_setting") {
            "font" put font.toString()
            "alpha" put alpha.toString()
        }
    }

    /**
     * Takes no parameters, so the event is sent with no extra fields.
     */
    @JvmStatic
    fun reportClickAlphaRollBack() {
        AppLog.d("SettingTrackReporter", "reportClickAlphaRollBack")
        TrackSimpleUtil.trackSimpleEvent("event_click_alpha_reset")
    }

    /**
     * Sends the shortcut click with no fields; whether a shortcut was added or removed is reported
     * separately by staticReportShortCutState.
     */
    @JvmStatic
    fun reportClickShortCut() {
        AppLog.d("SettingTrackReporter", "reportClickShortCut")
        TrackSimpleUtil.trackSimpleEvent("event_click_launcher_shortcut")
    }

    /**
     * 点击语言设置流程将源语言等信息上报: event: static_report_language_setting
     */
    @JvmStatic
    fun staticReportLanguageSetting(sourceLan: String, targetLan: String, showTwoLan: Boolean) {
        // The log message is split across two concatenated strings only to keep the line short; it
        // logs all three arguments.
        AppLog.d("SettingTrackReporter", "staticReportLanguageSetting,sourceLan=${sourceLan}," +
                "targetLan=${targetLan},showTwoLan=${showTwoLan}")
        TrackSimpleUtil.trackSimpleEvent("static_report_language_setting") {
            "key_select_source_language" put sourceLan
            "key_select_target_language" put targetLan
            "key_show_two_language" put (if (showTwoLan) "1" else "0")
        }
    }

    /**
     * 点击字幕设置流程字体和透明度将调整上报: static_report_subtitle_preference_setting
     */
    @JvmStatic
    fun staticReportSubtitlePreference(font: Int, alpha: Float) {
        AppLog.d("SettingTrackReporter", "staticReportSubtitlePreference,font=${font},alpha=${alpha}")
        TrackSimpleUtil.trackSimpleEvent("static_report_subtitle_preference_setting") {
            "font" put font.toString()
            "alpha" put alpha.toString()
        }
    }

    /**
     * 创建或移除桌面快捷方式上报: static_report_launcher_shortcut
     */
    @JvmStatic
    fun staticReportShortCutState(isAdd: Boolean) {
        AppLog.d("SettingTrackReporter", "staticReportShortCutState,isAdd=$isAdd")
        TrackSimpleUtil.trackSimpleEvent("static_report_launcher_shortcut") {
            "isAdd" put (if (isAdd) "1" else "0")
        }
    }
}
