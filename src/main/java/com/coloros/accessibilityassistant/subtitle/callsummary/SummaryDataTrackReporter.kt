/*
 * Turns summary, subtitle and smart voice events into tracking events sent through
 * TrackSimpleUtil. Most report methods pass key/value pairs to track, which turns each value into
 * a string. The retry methods that take a map pass it unchanged through trackMap, so their values
 * must already be strings, such as those from buildStatusParams or buildTrackInfo. Some state
 * lives in the object and is shared by callers: onlineModel is set by reportEventCallType or
 * setOnlineModel and read by later start events, getSummaryType and the map builders.
 * recordSummaryStartTime must be set by onStartRecordSummary before reportResult.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.SystemClock
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.CallSummaryParams
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Tracking events of the call, record, global and retry summaries and of the smart voice
 * (subtitle) switches. Every event goes through TrackSimpleUtil, with its values sent as strings
 * and booleans as "1" / "0", as SettingTrackReporter does.
 */
object SummaryDataTrackReporter {

    /**
     * Tag for the debug line that track and trackMap write before each event.
     */
    private const val TAG = "SummaryDataTrackReporter"

    /** The log events (summary process, ASR, exceptions) carry a type, up to four ids and a message. */
    private const val EVENT_SUMMARY_LOG = "event_summary_track_log"

    /** Online model of the running call summary and whether AI Unit was low on memory. */
    @Volatile
    private var onlineModel = true

    @Volatile
    private var aiUnitLowMemory = false

    /**
     * Used by track for Boolean values, and directly by buildStatusParams and buildTrackInfo,
     * whose maps never pass through track.
     */
    private fun flag(value: Boolean) = if (value) "1" else "0"

    /**
     * Each value is converted before it is put: for example, track("x", "pkg" to null, "state" to
     * true, "count" to 3) sends pkg="", state="1" and count="3". With no pairs, the event is sent
     * with no values.
     */
    private fun track(eventId: String, vararg params: Pair<String, Any?>) {
        AppLog.debug(TAG, "track, eventId=$eventId")
        // The pairs are put inside the block given to trackSimpleEvent, in the order the caller
        // listed them.
        TrackSimpleUtil.trackSimpleEvent(eventId) {
            params.forEach { (key, value) ->
                key put when (value) {
                    // A null still adds its key, with an empty value, so an event's set of keys
                    // does not depend on which arguments were null.
                    null -> ""
                    is Boolean -> flag(value)
                    else -> value.toString()
                }
            }
        }
    }

    /**
     * No conversion is done here, unlike track: the map's keys and values are sent exactly as the
     * caller built them.
     */
    private fun trackMap(eventId: String, map: Map<String, String>) {
        AppLog.debug(TAG, "track, eventId=$eventId")
        TrackSimpleUtil.trackEventMap(eventId, map)
    }

    /**
     * For example, trackLog("asr", "id1", "id2", "timeout") sends ids="id1,id2" and msg="timeout".
     * With one value, ids is empty and that value is the message. With none, msg is null, which
     * track sends as "".
     */
    private fun trackLog(type: String, vararg ids: String) {
        // The last value is the message; the ones before it are the ids it concerns.
        track(
            EVENT_SUMMARY_LOG,
            "type" to type,
            "ids" to ids.dropLast(1).joinToString(","),
            "msg" to ids.lastOrNull()
        )
    }

    // ---- daily switch states (reported from AccessibilityApplication once a day) ----

    fun reportCallSummarySwitchState(open: Boolean) =
        track("static_report_call_summary_switch", "state" to open)

    /**
     * Like the call summary switch above, each daily state event carries a single state key, sent
     * as "1" or "0".
     */
    fun reportAigcAuthorizedState(authorized: Boolean) =
        track("static_report_aigc_authorized", "state" to authorized)

    fun reportSummaryStatementState(agreed: Boolean) =
        track("static_report_summary_statement", "state" to agreed)

    fun reportSmoothSwitchState(open: Boolean) =
        track("static_report_smooth_switch", "state" to open)

    fun reportSpecialModeState(enabled: Boolean) =
        track("static_report_special_mode", "state" to enabled)

    fun reportAutoRecordSwitchState(open: Boolean) =
        track("static_report_auto_record_switch", "state" to open)

    fun reportAutoSmartVoiceSwitchState(open: Boolean) =
        track("static_report_auto_smart_voice_switch", "state" to open)

    // ---- smart voice switches and settings ----

    fun reportSmartVoiceAppSwitch(pkgName: String?, checked: Boolean) =
        track("event_smart_voice_app_switch", "pkg" to pkgName, "state" to checked)

    fun reportAutoRecordAppSwitch(pkgName: String?, checked: Boolean) =
        track("event_auto_record_app_switch", "pkg" to pkgName, "state" to checked)

    fun reportSmartVoiceSwitch(open: Boolean) =
        track("event_smart_voice_switch", "state" to open)

    fun reportSmartVoiceEnabled(enabled: Boolean) =
        track("event_smart_voice_enabled", "state" to enabled)

    fun reportEventDisableSmartVoice(enable: Boolean) =
        track("event_disable_smart_voice", "state" to enable)

    /**
     * Two separate flags go in one event. state is the switch position and timeout says whether
     * the close came from a timeout.
     */
    fun reportEventCloseSmartVoice(open: Boolean, byTimeout: Boolean) =
        track("event_close_smart_voice", "state" to open, "timeout" to byTimeout)

    fun reportEventAgreeSmoothPrivacy(agree: Boolean) =
        track("event_agree_smooth_privacy", "agree" to agree)

    fun reportEventSmoothSwitch(open: Boolean) =
        track("event_smooth_switch", "state" to open)

    /**
     * The click events below carry no values, only their event id.
     */
    fun reportFeedbackClick() = track("event_click_feedback")

    fun reportAddCallNumber() = track("event_click_add_call_number")

    fun reportShrinkClick() = track("event_click_subtitle_shrink")

    fun reportSettingClick() = track("event_click_subtitle_setting")

    // ---- recommendation card and scene entrances ----

    fun reportEventClickRecommendCardOpen(pkgName: String?) =
        track("event_click_recommend_card_open", "pkg" to pkgName)

    /**
     * count is an Int and is sent as its decimal text.
     */
    fun reportEventShowRecommendCard(pkgName: String?, count: Int) =
        track("event_show_recommend_card", "pkg" to pkgName, "count" to count)

    fun reportEventCardKeepAlive(alive: Boolean) =
        track("event_card_keep_alive", "alive" to alive)

    fun reportMultipleFunctionStart(recorder: Boolean, summary: Boolean, subtitle: Boolean) =
        track(
            "event_multiple_function_start",
            "recorder" to recorder, "summary" to summary, "subtitle" to subtitle
        )

    fun reportEventAutoRecordStart(pkgName: String?) =
        track("event_auto_record_start", "pkg" to pkgName)

    /**
     * A null package or top activity is sent as an empty value.
     */
    fun reportEventVoipReceiver(pkgName: String?, state: Boolean, topActivity: String?) =
        track("event_voip_receiver", "pkg" to pkgName, "state" to state, "top" to topActivity)

    /**
     * packages and orderIds each arrive as one string. They are sent as given, with no joining or
     * splitting here.
     */
    fun reportEventAudioRecordingData(packages: String?, orderIds: String?, recording: Boolean) =
        track("event_audio_recording_data", "pkgs" to packages, "ids" to orderIds, "state" to recording)

    fun reportEventRegistAudioRecording(register: Boolean) =
        track("event_register_audio_recording", "register" to register)

    fun reportEventStartSummary(type: Int, pkgName: String?) =
        track("event_start_summary", "type" to type, "pkg" to pkgName)

    fun reportMultiAudioChannelChange(pkgName: String?, channel: String?) =
        track("event_multi_audio_channel_change", "pkg" to pkgName, "channel" to channel)

    fun reportEventClickFluidCloseBtn() = track("event_click_fluid_close")

    fun reportEventClickFluidFunctionBtnStart(type: String, pkgName: String?, audioSource: String?) =
        track("event_click_fluid_function_start", "type" to type, "pkg" to pkgName, "source" to audioSource)

    /**
     * duration is sent as its Long value. Its unit is whatever the caller measured in.
     */
    fun reportEventClickFunctionBtnEnd(type: String, pkgName: String?, duration: Long, byUser: Boolean) =
        track(
            "event_click_function_end",
            "type" to type, "pkg" to pkgName, "duration" to duration, "user" to byUser
        )

    fun reportRecordStart(type: String, pkgName: String?, audioSource: String?) =
        track("event_record_start", "type" to type, "pkg" to pkgName, "source" to audioSource)

    // ---- call summary ----

    fun reportEventCallSummaryStart() = track("event_call_summary_start", "online" to onlineModel)

    /**
     * onlineModel is read when this is called. It holds the value from the last
     * reportEventCallType or setOnlineModel, or true if neither has run.
     */
    fun reportEventThirdCallSummaryStart() =
        track("event_third_call_summary_start", "online" to onlineModel)

    fun reportStartEarphoneSummaryByCall() = track("event_earphone_summary_by_call")

    fun reportStartSummaryByEarPhone() = track("event_earphone_summary_start")

    fun reportStopSummaryByEarPhone() = track("event_earphone_summary_stop")

    /**
     * The flag is stored before the event is sent, and the event then carries the same value.
     */
    fun reportEventCallMem(lowMemory: Boolean) {
        aiUnitLowMemory = lowMemory
        track("event_call_ai_unit_memory", "low" to lowMemory)
    }

    /**
     * onlineModel is updated before the event is sent. Every later start event, getSummaryType,
     * buildStatusParams and buildTrackInfo then uses this value.
     */
    fun reportEventCallType(online: Boolean) {
        onlineModel = online
        track("event_call_model_type", "online" to online)
    }

    /**
     * This is not a plain setter: each call also sends event_call_ai_unit_memory, so calling both
     * this and reportEventCallMem reports the event twice.
     */
    fun setAiUnitLowMemory(lowMemory: Boolean) = reportEventCallMem(lowMemory)

    /**
     * Like setAiUnitLowMemory, this also sends event_call_model_type on every call.
     */
    fun setOnlineModel(online: Boolean) = reportEventCallType(online)

    fun reportEventSubtitleError(code: String, msg: String) =
        track("event_subtitle_error", "code" to code, "msg" to msg)

    fun reportEventGlobalRecordException(errorCode: Int) =
        track("event_global_record_exception", "code" to errorCode)

    fun reportEventSummaryOverTime() = track("event_summary_over_time")

    /**
     * The online value comes from the shared onlineModel, as in reportEventCallSummaryStart.
     */
    fun reportSummaryStart() = track("event_global_summary_start", "online" to onlineModel)

    fun reportSpecialCallTypeStart() = track("event_special_call_type_start")

    fun reportQueueToastAction(show: Boolean) = track("event_summary_queue_toast", "show" to show)

    // ---- summary type names ----

    /** The summary type (CallSummaryParams.SUMMARY_TYPE_*) as a name, with the model it ran on. */
    fun getSummaryTypeName(summaryType: Int, offline: Boolean): String {
        // Only the four listed CallSummaryParams types have their own name; any other value,
        // including a new type, becomes "other".
        val name = when (summaryType) {
            CallSummaryParams.SUMMARY_TYPE_CALL -> "call"
            CallSummaryParams.SUMMARY_TYPE_RECORD -> "record"
            CallSummaryParams.SUMMARY_TYPE_THREE_PARTY -> "three_party"
            CallSummaryParams.SUMMARY_TYPE_VIDEO -> "video"
            else -> "other"
        }
        // For example, SUMMARY_TYPE_RECORD with offline=true gives "record_offline", and an
        // unknown type run online gives "other_online".
        return if (offline) "${name}_offline" else "${name}_online"
    }

    /** The summary type name of a global summary's call type. */
    fun getSummaryType(callType: Int): String = getSummaryTypeName(callType, !onlineModel)

    /** The reported scene of a note (record) type; the retry summary's types are reported as-is. */
    fun resolveReportType(noteType: Int, isRetry: Boolean = true): String =
        if (isRetry) "retry_$noteType" else "note_$noteType"

    // ---- summary results and times ----

    fun reportSummaryTime(typeName: String, duration: Long, summaryLength: Int, dialogLength: Int) =
        track(
            "event_summary_time",
            "type" to typeName, "duration" to duration,
            "summary_length" to summaryLength, "dialog_length" to dialogLength
        )

    /**
     * duration is the value stored in the record with setDuration. first_result and end are the
     * texts computed by the record's since. errorCode defaults to 0.
     */
    fun reportRecordSummary(typeName: String, record: SummaryTimeRecord, errorCode: Int = 0) =
        track(
            "event_record_summary",
            "type" to typeName,
            "duration" to record.getDuration(),
            "first_result" to record.getStartTimeText(),
            "end" to record.getEndTimeText(),
            "code" to errorCode
        )

    fun reportAsrStatus(typeName: String, errorCode: Int, length: Int) =
        track("event_summary_asr_status", "type" to typeName, "code" to errorCode, "length" to length)

    fun reportCombination(typeName: String, combineCount: Int) =
        track("event_summary_combination", "type" to typeName, "count" to combineCount)

    fun reportEventSummaryTextLength(scene: String, errorCode: Int, asrError: Int) =
        track("event_summary_text_length", "scene" to scene, "code" to errorCode, "asr_error" to asrError)

    fun reportRetrySummary(typeName: String) = track("event_retry_summary", "type" to typeName)

    // ---- record summary (SummaryService) ----

    @Volatile
    private var recordSummaryStartTime = 0L

    /**
     * Only one start time is held: a second call before reportResult overwrites it, so overlapping
     * record summaries share the later start.
     */
    fun onStartRecordSummary() {
        recordSummaryStartTime = SystemClock.elapsedRealtime()
    }

    /** The result code of a record summary request, with the time since it was started. */
    fun reportResult(result: Int) {
        // A start of 0 means onStartRecordSummary was never called, and cost is then 0. For
        // example, a start at 10,000 ms and a result at 12,500 ms give a cost of 2,500. The start
        // is not cleared afterwards, so a second reportResult measures from the same start.
        val cost = if (recordSummaryStartTime == 0L) 0L else SystemClock.elapsedRealtime() - recordSummaryStartTime
        track("event_record_summary_result", "result" to result, "cost" to cost)
    }

    // ---- retry summary ----

    fun reportEventRetrySummaryStart(summaryType: Int) =
        track("event_retry_summary_start", "type" to summaryType)

    /**
     * This and the detail event below each send the status as an Int under the same key, "status".
     */
    fun reportEventSummaryStatus(status: Int) = track("event_retry_summary_status", "status" to status)

    fun reportEventSummaryStatusDetail(status: Int) =
        track("event_retry_summary_status_detail", "status" to status)

    fun reportRetrySummaryClick(noteType: String) = track("event_click_retry_summary", "type" to noteType)

    fun reportEventClickSummaryRetryBtn(noteType: String) =
        track("event_click_summary_retry", "type" to noteType)

    fun reportEventClickVoiceRetryBtn() = track("event_click_voice_retry")

    fun reportEventSummaryCountZero() = track("event_summary_count_zero")

    /**
     * path may be null and is then sent as an empty value. retryCount is sent as its decimal text.
     */
    fun reportEventAsrError(noteType: String, path: String?, retryCount: Int) =
        track("event_retry_asr_error", "type" to noteType, "path" to path, "retry" to retryCount)

    /**
     * Every flag defaults to false and errorCode to 0, so callers pass only the flags that apply.
     * Each flag is sent as "1" or "0".
     */
    fun reportEventSummaryError(
        noteType: String,
        path: String?,
        errorCode: Int = 0,
        isShort: Boolean = false,
        is14k: Boolean = false,
        isSpaceNotEnough: Boolean = false
    ) = track(
        "event_retry_summary_error",
        "type" to noteType, "path" to path, "code" to errorCode,
        "short" to isShort, "over_14k" to is14k, "space" to isSpaceNotEnough
    )

    /**
     * The values are fixed when the map is built. For example, type 2 while online gives
     * {type="2", online="1"}, and a later model change does not alter a map already built.
     */
    fun buildStatusParams(summaryType: Int): Map<String, String> =
        mapOf("type" to summaryType.toString(), "online" to flag(onlineModel))

    /**
     * This and the next three send a map as built by buildStatusParams or by the caller, through
     * trackMap with no conversion.
     */
    fun reportEventAsrRetry(params: Map<String, String>) = trackMap("event_retry_asr", params)

    fun reportEventSummaryRetry(params: Map<String, String>) = trackMap("event_retry_summary_again", params)

    fun reportEventStopAsrBtn(params: Map<String, String>) = trackMap("event_click_stop_asr", params)

    fun reportEventStopSummaryBtn(params: Map<String, String>) = trackMap("event_click_stop_summary", params)

    /**
     * This has the same keys and encoding as buildStatusParams and feeds the track* map methods
     * below.
     */
    fun buildTrackInfo(noteType: Int): Map<String, String> =
        mapOf("type" to noteType.toString(), "online" to flag(onlineModel))

    fun trackSummaryRetry(trackInfo: Map<String, String>) = trackMap("event_record_summary_retry", trackInfo)

    fun trackRetryWithoutAsr(trackInfo: Map<String, String>) =
        trackMap("event_record_retry_without_asr", trackInfo)

    fun trackAbort(trackInfo: Map<String, String>) = trackMap("event_record_summary_abort", trackInfo)

    fun trackStop(trackInfo: Map<String, String>) = trackMap("event_record_summary_stop", trackInfo)

    // The record summary's ASR phase, timed by its heartbeat timer.
    fun trackSummaryStart(timer: asrTimerPkg.HeartbeatTimer) =
        track("event_record_summary_start", "asr_time" to timer.elapsedTime())

    /**
     * The ids are sent as given. asr_time is the timer's elapsedTime() at the moment of this call.
     */
    fun trackSummaryEnd(telCallId: String, callId: String, noteType: Int, timer: asrTimerPkg.HeartbeatTimer) =
        track("event_record_summary_end", "tel_call_id" to telCallId, "call_id" to callId,
            "type" to noteType, "asr_time" to timer.elapsedTime())

    // ---- log events: a type, the ids concerned, and a message ----

    fun reportLogEvent(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    /**
     * Like reportLogEvent and the other log methods below, this sends the same EVENT_SUMMARY_LOG
     * event. The method name is not sent; only type tells the events apart.
     */
    fun reportEventWithCallIds(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun reportTrackEvent(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun trackSummaryEvent(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun reportSummaryProcess(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun reportWithIds(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun reportEventTrackLog(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun trackAsrReport(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    fun reportEventSummaryException(type: String, vararg idsAndMessage: String) = trackLog(type, *idsAndMessage)

    /**
     * Times of one summary (elapsed realtime, ms): note created, summary started, first result,
     * end. The texts are the times from the summary start to the first result and to the end.
     */
    class SummaryTimeRecord {
        // duration is set from outside and is not derived from the stored times.
        private var duration = 0L
        private var createNoteTime = 0L
        private var summaryStartTime = 0L
        private var firstResultTime = 0L
        private var endTime = 0L

        // Clears every time, so since returns 0 until new times are set and one record can be
        // reused for the next summary.
        fun reset() {
            duration = 0L
            createNoteTime = 0L
            summaryStartTime = 0L
            firstResultTime = 0L
            endTime = 0L
        }

        fun getDuration(): Long = duration

        fun setDuration(duration: Long) {
            this.duration = duration
        }

        fun setCreateNoteTime(time: Long) {
            createNoteTime = time
        }

        fun setSummaryStartTime(time: Long) {
            summaryStartTime = time
        }

        fun getFirstResultTime(): Long = firstResultTime

        fun setFirstResultTime(time: Long) {
            firstResultTime = time
        }

        fun setEndTime(time: Long) {
            endTime = time
        }

        // Measures from summaryStartTime, or from createNoteTime when no start was set, and treats
        // 0 as unset. For example, with create=1,000, start=0 and first=4,000, the result is
        // 3,000. With start=2,000 it is 2,000. An unset time gives 0.
        private fun since(time: Long): Long {
            val start = if (summaryStartTime != 0L) summaryStartTime else createNoteTime
            return if (time == 0L || start == 0L) 0L else time - start
        }

        // The first result time is given relative to the summary start, as text.
        fun getStartTimeText(): String = since(firstResultTime).toString()

        fun getEndTimeText(): String = since(endTime).toString()
    }

    /**
     * Battery temperature (tenths of a degree) at the start of a retry summary and at its end; the
     * end reports both, once per start.
     */
    class EventTemperatureTime {
        private var noteType = 0
        /**
         * Int.MIN_VALUE marks that no start is pending. readTemp returns only the battery extra or
         * 0, so it cannot return this value.
         */
        private var startTemp = Int.MIN_VALUE
        private var startTime = 0L

        /**
         * noteType is reported with the end event. It stays 0 unless it is set before
         * calcEndTempOrReport.
         */
        fun setNoteType(noteType: Int) {
            this.noteType = noteType
        }

        /**
         * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
         * intent without registering a receiver. Any exception, a null intent or a missing extra
         * gives 0.
         */
        private fun readTemp(): Int {
            val battery: Intent? = runCatching {
                AccessibilityApplication.getAppContext()
                    .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            }.getOrNull()
            return battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        }

        /**
         * A second call before the end report replaces both the start temperature and the start
         * time.
         */
        fun calcStartTemp() {
            startTemp = readTemp()
            startTime = SystemClock.elapsedRealtime()
        }

        /**
         * Without a pending start, this returns and sends nothing. For example, a start of 350 and
         * an end of 372 after 90,000 ms send start_temp=350, end_temp=372 and duration=90000.
         */
        fun calcEndTempOrReport() {
            if (startTemp == Int.MIN_VALUE) return
            val endTemp = readTemp()
            track(
                "event_retry_summary_temperature",
                "type" to noteType,
                "start_temp" to startTemp,
                "end_temp" to endTemp,
                "duration" to SystemClock.elapsedRealtime() - startTime
            )
            // Clearing the start means a repeated end call reports nothing until calcStartTemp
            // runs again.
            startTemp = Int.MIN_VALUE
        }
    }
}
