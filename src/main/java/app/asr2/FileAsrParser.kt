/*
 * Turns raw file-ASR callback data into AsrCallback calls. Results are forwarded as the same JSON
 * text, and status names are mapped to AsrErrorCode values before onStatus is called.
 */
package app.asr2

import app.util2.AsrErrorCode
import app.util2.LogUtils

/**
 * Stateless singleton; each call works only on its arguments and the given callback.
 */
object FileAsrParser {
    /**
     * 通知结果, 原样回调json字符串
     */
    fun notifyResult(result: String?, asrCallback: AsrCallback) {
        // 直接重新回调json格式
        asrCallback.onFileAsrResult(result ?: "")
    }

    /**
     * 解析状态
     */
    fun parseStatus(
        code: String,
        desc: String,
        detail: String?,
        asrCallback: AsrCallback
    ) {
        // Only the description's length is logged, not its text.
        LogUtils.debug("FileAsrParser", "parseFileCodeStatus, name = $code, msg = ${desc.length}")
        // Matching is exact and case-sensitive; any unlisted name, an empty one included, maps to
        // ASR_ERROR_OTHER, while the raw name still survives in the message below.
        val errorCode: AsrErrorCode = when (code) {
            "THIS_LANGUAGE_EMPTY_TEXT" -> AsrErrorCode.ASR_LANGUAGE_EMPTY_TEXT
            "UNABLE_TO_RECOGNIZE_LANGUAGE" -> AsrErrorCode.ASR_NO_RECOGNIZE_LANGUAGE
            "THIS_LANGUAGE_IS_NOT_SUPPORTED" -> AsrErrorCode.ASR_NOT_SUPPORT_LANGUAGE

            "AI_PHONE_READ_FILE_UPLOAD_LOADING" -> AsrErrorCode.ASR_READ_FILE_UPLOAD_LOADING
            "AI_PHONE_READ_FILE_UPLOAD_SUCCESS" -> AsrErrorCode.ASR_READ_FILE_UPLOAD_SUCCESS
            "AI_PHONE_READ_FILE_UPLOAD_FAIL" -> AsrErrorCode.ASR_READ_FILE_UPLOAD_FAIL
            "AI_PHONE_READ_FILE_QUERY_LOADING" -> AsrErrorCode.ASR_READ_FILE_QUERY_LOADING
            "AI_PHONE_READ_FILE_QUERY_COMPLETE" -> AsrErrorCode.ASR_READ_FILE_QUERY_COMPLETE
            "AI_PHONE_READ_FILE_QUERY_FAIL" -> AsrErrorCode.ASR_READ_FILE_QUERY_FAIL

            "AI_PHONE_READ_SUMMARY_CONSUME_QUERY" -> AsrErrorCode.ASR_READ_SUMMARY_CONSUME_QUERY
            "AI_PHONE_READ_SUMMARY_CONSUME_COMPLETE" -> AsrErrorCode.ASR_READ_SUMMARY_CONSUME_COMPLETE
            "AI_PHONE_READ_FILE_NO_NET_QUERY_ASR" -> AsrErrorCode.ASR_READ_FILE_NO_NET_QUERY_ASR
            "AI_PHONE_READ_FILE_NO_NET_SUMMARY_QUERY" -> AsrErrorCode.ASR_READ_FILE_NO_NET_SUMMARY_QUERY
            "AI_PHONE_READ_FILE_NO_NET_UPLOAD" -> AsrErrorCode.ASR_READ_FILE_NO_NET_UPLOAD
            "AI_PHONE_READ_FILE_NO_NET_RETRY" -> AsrErrorCode.ASR_READ_FILE_NO_NET_RETRY

            "AI_PHONE_READ_FILE_NO_NET_SUMMARY_CONSUME_COUNT" -> AsrErrorCode.ASR_READ_FILE_NO_NET_SUMMARY_CONSUME_COUNT
            "AI_PHONE_READ_SUMMARY_STOP" -> AsrErrorCode.ASR_READ_SUMMARY_STOP

            "AI_PHONE_READ_FILE_FORMAT_UNSUPPORT" -> AsrErrorCode.ASR_READ_FILE_FORMAT_UNSUPPORT

            "FILE_ASR_NET_STATUS_NO_NET" -> AsrErrorCode.ASR_READ_FILE_NET_STATUS_NO_NET
            "FILE_ASR_NET_STATUS_HAS_NET" -> AsrErrorCode.ASR_READ_FILE_NET_STATUS_HAS_NET

            else -> AsrErrorCode.ASR_ERROR_OTHER
        }
        // Example: code "AI_PHONE_READ_SUMMARY_STOP" with desc "done" gives
        // onStatus(ASR_READ_SUMMARY_STOP.code, "origin: [AI_PHONE_READ_SUMMARY_STOP, done]",
        // detail). detail is passed on as the rid.
        asrCallback.onStatus(errorCode.code, "origin: [$code, $desc]", detail)
    }
}
