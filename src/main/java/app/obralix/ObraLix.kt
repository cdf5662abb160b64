/*
 * Builds ASR telemetry events and hands each one to the inherited reportEvent. Every tracker
 * except trackServiceMethod follows one path. It collects string fields into an inner map, renders
 * that map with truncateObject to at most 50 characters, and stores the result under "asrUUID" in
 * an outer map beside "type" and "status". Call ids are first cut to 10 characters, and optional
 * fields join the inner map only when non-null or non-empty. trackServiceMethod skips the inner
 * map and reports one entry under its own event id.
 */
package app.obralix

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase

object ObraLix: TrackBase() {
    @JvmStatic
    fun trackAsrError(
        context: Context,
        asrType: Int,
        callId: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        // A null errorMsg is rendered as the text "null" once the map is turned into a string.
        val asrMap = mapOf(
            "asr_type" to asrType.toString(),
            "asr_call_id" to truncateObject(callId, 10),
            "aigc_asr_error_code" to errorCode.toString(),
            "aigc_asr_error_msg" to errorMsg
        )
        // The map's toString starts like "{asr_type=1, asr_call_id=abc, aigc_asr_error_code=",
        // which is exactly 50 characters, so the code and message fall past the cut and status
        // carries the code on its own.
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_error",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to errorCode.toString()
        )
        // Uses the same event id and code string as the other ASR trackers.
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackAsrInit(
        callId: String,
        rt: Int,
        qt: Int,
        offline: Boolean,
        sensitive: Boolean,
        sn: Long,
        init: Boolean
    ) {
        // asr_type is fixed at "0" and booleans become "1"/"0". "{asr_invoke_method=asr_init,
        // asr_type=0, " already takes 41 characters, so the 50-character cut lands inside
        // asr_call_id and the later fields do not reach asrUUID.
        val asrMap = mapOf(
            "asr_invoke_method" to "asr_init",
            "asr_type" to "0",
            "asr_call_id" to truncateObject(callId, 10),
            "asr_rt" to rt.toString(),
            "asr_qt" to qt.toString(),
            "asr_offline" to if (offline) "1" else "0",
            "asr_sensitive" to if (sensitive) "1" else "0",
            "asr_sn" to sn.toString(),
            "asr_init" to if (init) "1" else "0"
        )
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to ""
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackQueryCache(cached: Boolean) {
        // The cache flag is stored under the asr_call_id key and repeated as status, both "1" when
        // cached.
        val asrMap = mapOf(
            "asr_invoke_method" to "query_cache",
            "asr_call_id" to if (cached) "1" else "0",
        )
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to if (cached) "1" else "0"
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackAsrInvoke(
        asrType: Int,
        callId: String?,
        method: String,
        success: Boolean,
        mtk: Boolean? = null
    ) {
        // asr_result and status use "0" for success and "1" for failure, the reverse of the
        // "1"-means-true flags elsewhere.
        val asrMap = mutableMapOf(
            "asr_invoke_method" to method,
            "asr_type" to asrType.toString(),
            "asr_call_id" to (truncateObject(callId, 10) ?: ""),
            "asr_result" to if (success) "0" else "1"
        )
        // asr_mtk is written only when the caller passes mtk; null leaves the key out.
        mtk?.let {
            asrMap["asr_mtk"] = if (it) "1" else "0"
        }
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to if (success) "0" else "1"
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackShareAudioFile(
        callId: String?,
        pcgName: String?,
        from: String,
        addition: String?,
    ) {
        // A null pcgName is kept in the map and rendered as "null" inside asrUUID.
        val asrMap = mutableMapOf(
            "asr_invoke_method" to "share_audio_file",
            "asr_call_id" to (truncateObject(callId, 10) ?: ""),
            "asr_pcg_name" to pcgName,
            "asr_from" to from
        )
        // addition is written only when it has text, so empty values don't use the 50-character
        // budget.
        if (!addition.isNullOrEmpty()) {
            asrMap["addition"] = addition
        }
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to ""
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackAsrInfo(
        context: Context,
        asrType: Int,
        method: String,
        callId: String? = null,
        addition: String? = null
    ) {
        val asrMap = mutableMapOf(
            "asr_invoke_method" to method,
            "asr_type" to asrType.toString()
        )
        // Unlike trackers that always write asr_call_id, a null or empty id leaves the key out
        // here.
        if (!callId.isNullOrEmpty()) {
            asrMap["asr_call_id"] = truncateObject(callId, 10)
        }
        if (!addition.isNullOrEmpty()) {
            asrMap["addition"] = addition
        }
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to ""
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackAiUnitSupport(asrType: Int, supported: Boolean, state: Int?) {
        val asrMap = mutableMapOf(
            "asr_invoke_method" to "asr_aiunit_support",
            "asr_type" to asrType.toString(),
            "asr_aiUnit_support" to if (supported) "1" else "0",
        )
        // A null state leaves asr_aiUnit_support_state out, but status below still becomes "null"
        // through toString.
        state?.let {
            asrMap["asr_aiUnit_support_state"] = it.toString()
        }
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to state.toString()
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackAsrInitState(asrType: Int, callId: String, addition: String? = null, init: Boolean? = null) {
        val asrMap = mutableMapOf(
            "asr_type" to asrType.toString(),
            "asr_invoke_method" to "asr_init",
            "asr_call_id" to truncateObject(callId, 10)
        )
        if (!addition.isNullOrEmpty()) {
            asrMap["addition"] = addition
        }
        // A null init leaves asr_init out and reports status "0", the same as false.
        init?.let {
            asrMap["asr_init"] = if (init) "1" else "0"
        }
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to if (init == true) "1" else "0"
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackAudioFileSize(asrType: Int, callId: String, fileSize: String?, addition: String? = null) {
        val asrMap = mutableMapOf(
            "asr_type" to asrType.toString(),
            "asr_invoke_method" to "audio_file_size",
            "asr_call_id" to truncateObject(callId, 10)
        )
        // The file size arrives already as a string and is written only when non-empty.
        if (!fileSize.isNullOrEmpty()) {
            asrMap["audio_file_size"] = fileSize
        }
        if (!addition.isNullOrEmpty()) {
            asrMap["addition"] = addition
        }
        val eventMap = mutableMapOf(
            "type" to "event_aigc_asr_info",
            "asrUUID" to truncateObject(asrMap, 50),
            "status" to ""
        )
        reportEvent("event_asr_error", eventMap, "2027901")
    }

    @JvmStatic
    fun trackServiceMethod(method: String) {
        // A single-entry map, logged at debug level and reported under event_service_method rather
        // than the ASR event id.
        val eventMap = HashMap<String, String>()
        eventMap["service_method_invoke"] = method
        LogUtils.debug("TrackBaseUtil", "serviceMethodInvoke: eventID= event_service_method eventMap= $eventMap")
        reportEvent("event_service_method", eventMap, "2027901")
    }

    @JvmStatic
    fun truncate(value: String?, maxLength: Int): String? {
        // Null counts as length 0 and is returned as null. Strings no longer than maxLength come
        // back unchanged, and "abcdefghijkl" with 10 gives "abcdefghij".
        return if ((value?.length ?: 0) > maxLength) {
            value?.substring(0, maxLength)
        } else {
            value
        }
    }

    // Renders the value as a string ("null" for null) cut to maxLength characters
    @JvmStatic
    fun truncateObject(value: Any?, maxLength: Int): String {
        return when (value) {
            null -> "null"
            else -> truncate(value.toString(), maxLength) ?: ""
        }
    }

}
