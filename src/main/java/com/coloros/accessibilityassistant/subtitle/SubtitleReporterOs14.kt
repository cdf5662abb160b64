/*
 * Sends the newer subtitle analytics events through TrackSimpleUtil.trackSimpleEvent, logging most
 * of them under the "ReporterOS14" tag. The entry event is built in one method, and two thin
 * wrappers map their boolean onto the card type while leaving the calling package at its default.
 * The three language methods hand off to SubtitleReporter, so those events keep the same names and
 * keys on both paths. No state is held here.
 */
package com.coloros.accessibilityassistant.subtitle

import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.utils.AppLog

object SubtitleReporterOs14 {
    /**
     * Encodes a boolean as "1" for true and "0" for false, matching the encoding used in
     * SubtitleReporter.
     */
    private fun Boolean.toFlagValue(): String = if (this) "1" else "0"

    /**
     * callPackage defaults to "", and a null value is also sent as "", so the package key is
     * always present.
     */
    fun reportEventEnterSubtitleFromSource(source: String, callPackage: String? = "", isForceExpandCard: Boolean) {
        AppLog.debug("ReporterOS14", "reportEventEnterSubtitleFromSource(),${source}")
        TrackSimpleUtil.trackSimpleEvent("event_enter_subtitle_form_source") {
            put("source_type", source)
            // The switch value is fixed at "0" for every entry event.
            put("switch", "0")
            // The session id comes from SubtitleState with false as its argument, and a null id is
            // sent as an empty string.
            put("uuid", SubtitleState.getInstance().getSessionId(false) ?: "")
            // Only source "6" marks the entry as manual: "6" gives auto "0", while any other
            // source, such as "1", gives "1".
            put("auto", if (source == "6") "0" else "1")
            put("package", callPackage ?: "")
            // true gives unfold_card and false gives capsule.
            put("card_type", if (isForceExpandCard) "unfold_card" else "capsule")
        }
    }

    /** Entry with the card forced open (the tile, the card provider). */
    fun reportSubtitleEnter(source: String, isStart: Boolean) =
        reportEventEnterSubtitleFromSource(source, isForceExpandCard = isStart)

    /**
     * Same mapping as reportSubtitleEnter: the flag decides the card type and callPackage stays
     * "".
     */
    fun reportEventWithFlag(source: String, flag: Boolean) =
        reportEventEnterSubtitleFromSource(source, isForceExpandCard = flag)

    /** The summary export with the language chosen for it. */
    fun reportEventExport(type: String, language: String) {
        AppLog.debug("ReporterOS14", "reportEventExport(),$type")
        TrackSimpleUtil.trackSimpleEvent("event_summary_export") {
            put("export_type", type)
            put("language", language)
        }
    }

    fun reportEventClickGuideContinue(sourceLanguage: String) {
        AppLog.debug("ReporterOS14", "reportEventClickGuideContinue()")
        TrackSimpleUtil.trackSimpleEvent("event_first_select_source_language") {
            put("source_language", sourceLanguage)
        }
    }

    /**
     * Sent without a debug line and without any keys.
     */
    fun reportEventFluidCardNoMerge() {
        TrackSimpleUtil.trackSimpleEvent("event_fluid_card_no_merge")
    }

    fun reportEventPinFlag(source: String) {
        AppLog.debug("ReporterOS14", "reportEventPinFlag(),${source}")
        TrackSimpleUtil.trackSimpleEvent("event_pin_flag") {
            put("pin_from_type", source)
        }
    }

    fun reportEventRollBackPrivateStatus(agree: Boolean) {
        AppLog.debug("ReporterOS14", "reportEventRollBackPrivateStatus(),${agree}")
        TrackSimpleUtil.trackSimpleEvent("event_privacy_rollback") {
            put("isRollback", agree.toFlagValue())
        }
    }

    fun reportEventStartUse() {
        AppLog.debug("ReporterOS14", "reportEventStartUse()")
        TrackSimpleUtil.trackSimpleEvent("event_start_use")
    }

    /**
     * 选择源语言与目标语言
     */
    fun reportSelectLanguage(sourceLanguage: String, tagLanguage: String, showTwoLanguage: Boolean? = null) {
        // The default null here means the show-two-language key is omitted unless a caller passes
        // a value.
        SubtitleReporter.reportSelectLanguage(sourceLanguage, tagLanguage, showTwoLanguage)
    }

    /**
     * 源语言状态
     */
    fun reportSourceLanguageStatus(sourceLanguage: String) {
        SubtitleReporter.reportSourceLanguageStatus(sourceLanguage)
    }

    /**
     * 目标语言状态
     */
    fun reportTargetLanguageStatus(tagLanguage: String) {
        SubtitleReporter.reportTargetLanguageStatus(tagLanguage)
    }

    fun reportEventAdjustSubtitleWindowSize(width:Int, height:Int, app:String) {
        AppLog.debug("ReporterOS14", "reportEventAdjustSubtitleWindowSize(),$app")
        TrackSimpleUtil.trackSimpleEvent("event_adjust_subtitle_window_size") {
            // Width and height are sent as decimal strings with no range check, so a width of 720
            // becomes "720".
            put("width", width.toString())
            put("height", height.toString())
            put("appName", app)
        }
    }
    /**
     * Like the fluid-card event, this one is sent without a debug line.
     */
    fun reportEventSubtitleClickDragBar() {
        TrackSimpleUtil.trackSimpleEvent("event_subtitle_click_drag_bar")
    }

    fun reportEventClickSettingBtn() {
        AppLog.debug("ReporterOS14", "reportEventClickSettingBtn()")
        TrackSimpleUtil.trackSimpleEvent("event_click_setting_btn")
    }
}
