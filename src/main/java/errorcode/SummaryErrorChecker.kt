package errorcode

import errorcode.SummaryErrorCode.AIUNIT_DISCONNECT
import errorcode.SummaryErrorCode.ASR_INIT_ERROR
import errorcode.SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT
import errorcode.SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT_OFFLINE
import errorcode.SummaryErrorCode.SUMMARY_LOW_MEMORY_ERROR
import errorcode.SummaryErrorCode.SUMMARY_TEXT_LIMIT_ERROR_HTTP
import errorcode.SummaryErrorCode.UNAVAILABLE_LOW_MEMORY

/**
 * The checks the call summary flow makes on the codes its summary engine and ASR report.
 */
object SummaryErrorChecker {

    @JvmStatic
    fun isAsrInitFail(code: Int): Boolean = code == ASR_INIT_ERROR.code

    /** The AI Unit service went away. */
    @JvmStatic
    fun isAiUnitDied(code: Int): Boolean = code == AIUNIT_DISCONNECT.code

    @JvmStatic
    fun isContentSafety(code: Int): Boolean = ErrorCodeHelper.isContentSafety(code)

    /** The summary output was refused as unsafe. */
    @JvmStatic
    fun isContentSafetyExport(code: Int): Boolean =
        code == SUMMARY_CONTENT_SAFETY_EXPORT.code || code == SUMMARY_CONTENT_SAFETY_EXPORT_OFFLINE.code

    /** The summary engine reported low memory. */
    @JvmStatic
    fun isSummaryLowMemory(code: Int): Boolean = code == SUMMARY_LOW_MEMORY_ERROR.code

    /** The on-device engine is unavailable for low memory. */
    @JvmStatic
    fun isEngineLowMemory(code: Int): Boolean = code == UNAVAILABLE_LOW_MEMORY.code

    /** The text is over the server's summary limit. */
    @JvmStatic
    fun isHttpSummaryLimit(code: Int): Boolean = code == SUMMARY_TEXT_LIMIT_ERROR_HTTP.code
}
