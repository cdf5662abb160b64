package errorcode

import com.coloros.accessibilityassistant.utils.AppLog
import errorcode.SummaryErrorCode.AIUNIT_DISCONNECT
import errorcode.SummaryErrorCode.ASR_CONNECT_TASK_COMPLETE
import errorcode.SummaryErrorCode.ASR_CONNECT_TIMEOUT
import errorcode.SummaryErrorCode.ASR_CONNECT_TRANSLATE_FAIL
import errorcode.SummaryErrorCode.ASR_EMPTY_VOICE
import errorcode.SummaryErrorCode.ASR_ENCODE_IO_NO_SPACE
import errorcode.SummaryErrorCode.ASR_ERROR_CONTENT_CHECK
import errorcode.SummaryErrorCode.ASR_ERROR_PROCESS_DOWN
import errorcode.SummaryErrorCode.ASR_NETTY_SERVER_EXCEPTION
import errorcode.SummaryErrorCode.ASR_NET_CONNECT
import errorcode.SummaryErrorCode.ASR_NOT_SUPPORT_LANGUAGE
import errorcode.SummaryErrorCode.ASR_NO_RECOGNIZE_LANGUAGE
import errorcode.SummaryErrorCode.ASR_READ_FILE_NET_STATUS_NO_NET
import errorcode.SummaryErrorCode.ASR_READ_FILE_NO_NET_UPLOAD
import errorcode.SummaryErrorCode.ASR_READ_FILE_UPLOAD_SUCCESS
import errorcode.SummaryErrorCode.ASR_READ_SUMMARY_STOP
import errorcode.SummaryErrorCode.ASR_TASK_NET_ERROR
import errorcode.SummaryErrorCode.ASR_TASK_NET_TIMEOUT
import errorcode.SummaryErrorCode.ASR_VOIP_FOCUS_LOST
import errorcode.SummaryErrorCode.GET_RUNTIME_FAILED
import errorcode.SummaryErrorCode.LLM_NOT_SUPPORT_SUMMARY
import errorcode.SummaryErrorCode.LLM_SERVICE_NOT_AVAILABLE
import errorcode.SummaryErrorCode.RECORD_SUMMARY_COUNT_ZERO
import errorcode.SummaryErrorCode.SUCCESS
import errorcode.SummaryErrorCode.SUMMARY_ABORT_STREAM
import errorcode.SummaryErrorCode.SUMMARY_AUTH_FAIL
import errorcode.SummaryErrorCode.SUMMARY_CLIENT_ERROR
import errorcode.SummaryErrorCode.SUMMARY_CLIENT_NET_ERROR
import errorcode.SummaryErrorCode.SUMMARY_CONTENT_SAFETY
import errorcode.SummaryErrorCode.SUMMARY_CONTENT_SAFETY_OFFLINE
import errorcode.SummaryErrorCode.SUMMARY_ERROR_OTHER
import errorcode.SummaryErrorCode.SUMMARY_ERROR_STREAM_PARSE
import errorcode.SummaryErrorCode.SUMMARY_FAIL_TEXT_SHORT
import errorcode.SummaryErrorCode.SUMMARY_FAIL_THEME_NOT_SUPPORT
import errorcode.SummaryErrorCode.SUMMARY_HIGH_TEMPERATURE
import errorcode.SummaryErrorCode.SUMMARY_LOW_BATTERY_ERROR
import errorcode.SummaryErrorCode.SUMMARY_LOW_MEMORY_ERROR
import errorcode.SummaryErrorCode.SUMMARY_NET_TIMEOUT_ERROR
import errorcode.SummaryErrorCode.SUMMARY_NOT_SUPPORT_LANGUAGE
import errorcode.SummaryErrorCode.SUMMARY_NO_DATA_ERROR
import errorcode.SummaryErrorCode.SUMMARY_NO_RECOGNIZE_LANGUAGE
import errorcode.SummaryErrorCode.SUMMARY_OVERLOAD_ERROR
import errorcode.SummaryErrorCode.SUMMARY_PARAM_INVALID
import errorcode.SummaryErrorCode.SUMMARY_POWER_SAVE_MODEL_ERROR
import errorcode.SummaryErrorCode.SUMMARY_SERVER_ERROR
import errorcode.SummaryErrorCode.SUMMARY_SUMMARIZE_DATA_ERROR
import errorcode.SummaryErrorCode.SUMMARY_TEXT_LIMIT_ERROR
import errorcode.SummaryErrorCode.SUMMARY_TEXT_LIMIT_ERROR_HTTP
import errorcode.SummaryErrorCode.UNAVAILABLE_LOW_MEMORY

/**
 * Sorts the Int codes of [SummaryErrorCode] for the summary cards and the status bundles: which
 * codes are a lost network, unsafe content, a stopped summary ... and what code goes out.
 */
object ErrorCodeHelper {

    private const val TAG = "ErrorCodeHelper"

    private fun Int.isOneOf(vararg codes: SummaryErrorCode) = codes.any { it.code == this }

    /** A recognition that ended with an error: neither no error nor a completed task. */
    @JvmStatic
    fun isAsrFailError(code: Int): Boolean =
        code != SUCCESS.code && !code.isOneOf(ASR_CONNECT_TASK_COMPLETE, ASR_NET_CONNECT, ASR_READ_FILE_UPLOAD_SUCCESS)

    @JvmStatic
    fun isAsrFail(code: Int): Boolean = isAsrFailError(code)

    /** A code of the recognition (one of the ASR statuses). */
    @JvmStatic
    fun isCorrectAsrCode(code: Int): Boolean =
        SummaryErrorCode.fromCode(code)?.name?.startsWith("ASR_") == true

    /** The voice channel went to another app (a VoIP call took the audio focus). */
    @JvmStatic
    fun isChannelOccupied(code: Int): Boolean = code == ASR_VOIP_FOCUS_LOST.code

    @JvmStatic
    fun isStopSummary(code: Int): Boolean = code.isOneOf(SUMMARY_ABORT_STREAM, ASR_READ_SUMMARY_STOP)

    @JvmStatic
    fun isContentSafety(code: Int): Boolean = code.isOneOf(SUMMARY_CONTENT_SAFETY, SUMMARY_CONTENT_SAFETY_OFFLINE)

    /** Content the server refused: an unsafe summary output or a failed content check of the ASR. */
    @JvmStatic
    fun isContentRejected(code: Int): Boolean = SummaryErrorChecker.isContentSafetyExport(code) || code == ASR_ERROR_CONTENT_CHECK.code

    @JvmStatic
    fun isServiceUnavailable(code: Int): Boolean =
        code.isOneOf(LLM_SERVICE_NOT_AVAILABLE, GET_RUNTIME_FAILED, UNAVAILABLE_LOW_MEMORY, SUMMARY_LOW_MEMORY_ERROR)

    @JvmStatic
    fun isCountZero(code: Int): Boolean = code == RECORD_SUMMARY_COUNT_ZERO.code

    /** The recognition heard no voice. */
    @JvmStatic
    fun isNoHumanVoice(code: Int): Boolean = code == ASR_EMPTY_VOICE.code

    /** The summary got no voice to work on. */
    @JvmStatic
    fun isNoHumanVoiceError(code: Int): Boolean = isNoHumanVoice(code) || code == SUMMARY_NO_DATA_ERROR.code

    @JvmStatic
    fun isNotSupportLanguage(code: Int): Boolean = code == ASR_NOT_SUPPORT_LANGUAGE.code

    @JvmStatic
    fun isNotSupportLanguageError(code: Int): Boolean = isNotSupportLanguage(code) || code == SUMMARY_NOT_SUPPORT_LANGUAGE.code

    @JvmStatic
    fun isNotRecognized(code: Int): Boolean = code.isOneOf(ASR_NO_RECOGNIZE_LANGUAGE, SUMMARY_NO_RECOGNIZE_LANGUAGE)

    /** Audio could not be written: no space left. */
    @JvmStatic
    fun isStorageFull(code: Int): Boolean = code == ASR_ENCODE_IO_NO_SPACE.code

    /** The summary stopped to keep the phone usable (temperature, battery, power save, load). */
    @JvmStatic
    fun isExperienceStop(code: Int): Boolean = code.isOneOf(
        SUMMARY_HIGH_TEMPERATURE, SUMMARY_LOW_BATTERY_ERROR, SUMMARY_POWER_SAVE_MODEL_ERROR, SUMMARY_OVERLOAD_ERROR
    )

    /** No summary for this text, but the recording and its text go to Notes. */
    @JvmStatic
    fun isSaveToNote(code: Int): Boolean =
        code.isOneOf(SUMMARY_TEXT_LIMIT_ERROR, SUMMARY_TEXT_LIMIT_ERROR_HTTP, SUMMARY_FAIL_TEXT_SHORT)

    @JvmStatic
    fun isNoNetwork(code: Int): Boolean =
        code.isOneOf(ASR_TASK_NET_ERROR, ASR_READ_FILE_NET_STATUS_NO_NET, ASR_READ_FILE_NO_NET_UPLOAD, SUMMARY_CLIENT_NET_ERROR)

    /** No network, or the network timed out. */
    @JvmStatic
    fun isNetworkError(code: Int): Boolean =
        isNoNetwork(code) || code.isOneOf(ASR_TASK_NET_TIMEOUT, ASR_CONNECT_TIMEOUT, SUMMARY_NET_TIMEOUT_ERROR)

    /** The AI service or the engine process went away. */
    @JvmStatic
    fun isServiceInterrupted(code: Int): Boolean =
        code.isOneOf(AIUNIT_DISCONNECT, ASR_CONNECT_TRANSLATE_FAIL, ASR_ERROR_PROCESS_DOWN)

    @JvmStatic
    fun isServiceInterrupt(code: Int): Boolean = isServiceInterrupted(code) || code == SUMMARY_ERROR_STREAM_PARSE.code

    @JvmStatic
    fun isServerError(code: Int): Boolean = code.isOneOf(SUMMARY_SERVER_ERROR, ASR_NETTY_SERVER_EXCEPTION)

    @JvmStatic
    fun isServerErrorOther(code: Int): Boolean = code.isOneOf(SUMMARY_ERROR_OTHER, SUMMARY_SUMMARIZE_DATA_ERROR)

    @JvmStatic
    fun isRequestError(code: Int): Boolean = code.isOneOf(SUMMARY_PARAM_INVALID, SUMMARY_AUTH_FAIL, SUMMARY_CLIENT_ERROR)

    /** The content can't be summarized; only the audio is kept. */
    @JvmStatic
    fun isAudioOnly(code: Int): Boolean = code == LLM_NOT_SUPPORT_SUMMARY.code

    @JvmStatic
    fun isThemeNotSupported(code: Int): Boolean = code == SUMMARY_FAIL_THEME_NOT_SUPPORT.code

    /**
     * The ASR code a status bundle carries: 0 when the recognition did not fail, else the code.
     * [scene] only goes to the log.
     */
    @JvmStatic
    fun toErrorMessage(code: Int, scene: String): Int {
        val out = if (isAsrFailError(code)) code else SUCCESS.code
        AppLog.debug(TAG, "toErrorMessage $scene $code -> $out")
        return out
    }

    /** The summary code a status bundle carries: 0 for success, else the code. */
    @JvmStatic
    fun toCode(code: Int, scene: String): Int {
        val out = if (code == SUCCESS.code || code == ASR_CONNECT_TASK_COMPLETE.code) SUCCESS.code else code
        AppLog.debug(TAG, "toCode $scene $code -> $out")
        return out
    }

    /** The abnormal speech status saved with a note: 0 for a recognition without error. */
    @JvmStatic
    fun formatErrorCode(code: Int, scene: String): Int = toErrorMessage(code, scene)
}
