/*
 * Turns each raw recognition response string into either an AsrResult or a status code for a
 * CallRecordListener. parseResponse checks the JSON "code" field. On success it forwards the
 * "data" text as a result. Every failure goes to reportErrorCode, which maps the numeric code to
 * an AsrErrorCode entry before calling onStatus.
 */
package com.coloros.translate.engine.asr.callrecord

import app.util2.AsrErrorCode
import app.util2.LogUtils
import com.coloros.translate.engine.info.AsrResult
import com.oplus.aiunit.core.protocol.common.ErrorCode
import org.json.JSONObject

/**
 * 类描述：Asr数据解析处理类
 */
class AsrResponseParser (private val asrCallback: CallRecordListener) {


    /**
     * 解析识别结果
     * @param data 识别结果
     */
    fun parseResponse(data: String?, isCache: Boolean) {
        // Null, empty or whitespace-only payloads never reach JSON parsing and are reported as
        // ASR_ERROR_OTHER.
        if (data.isNullOrBlank()) {
            LogUtils.info("AsrDataParser","parseResponseData: response is null or blank")
            reportErrorCode(AsrErrorCode.ASR_ERROR_OTHER.code, AsrErrorCode.ASR_ERROR_OTHER.message)
            return
        }
        // Malformed JSON, and any exception thrown from the listener calls inside this block, land
        // in onFailure and are reported as ASR_ERROR_OTHER.
        runCatching {
            val responseJson = JSONObject(data)
            // A response without a "code" field is treated as FAILED and so goes down the error
            // path.
            val errorCode: Int = responseJson.optInt("code", AsrErrorCode.FAILED.code)
            val message: String = responseJson.optString("message", AsrErrorCode.FAILED.message)
            if (errorCode != AsrErrorCode.SUCCESS.code) {
                reportErrorCode(errorCode, message)
                // The lambda is inline, so this return leaves parseResponse itself and no result
                // is sent.
                return
            }
            val dataStr = responseJson.optString("data")
            val asrResult = AsrResult()
            // Cached results get index 1 and live results get index 0.
            asrResult.index = if (isCache) 1 else 0
            asrResult.voiceResult = dataStr
            asrCallback.onRtasrResult(asrResult)
        }.onFailure {
            reportErrorCode(AsrErrorCode.ASR_ERROR_OTHER.code, AsrErrorCode.ASR_ERROR_OTHER.message)
        }
    }

    /**
     * 识别结果出错的回调码
     */
    fun reportErrorCode(errorCode: Int, message: String?) {
        // Example: 100003 becomes ASR_EMPTY_VOICE and is reported as "<its message> in AiUnit,
        // origin: [100003, msg]". Any unlisted code becomes ASR_ERROR_OTHER, but its original
        // value still appears in the text.
        val asrError: AsrErrorCode = when (errorCode) {
            -1 -> AsrErrorCode.ASR_ERROR_OTHER
            -2, ErrorCode.kErrorNoInternet.value() -> AsrErrorCode.ASR_TASK_NET_ERROR
            -3 -> AsrErrorCode.ASR_TASK_NET_TIMEOUT
            100001 -> AsrErrorCode.ASR_PARAM_INVALID
            100002 -> AsrErrorCode.ASR_DATA_ERROR
            100003 -> AsrErrorCode.ASR_EMPTY_VOICE
            100007 -> AsrErrorCode.ASR_VOICE_SESSION_IS_NULL
            100008 -> AsrErrorCode.ASR_SESSION_IS_NULL
            100016 -> AsrErrorCode.ASR_CHANNEL_ALREADY_CLOSED
            100053 -> AsrErrorCode.ASR_RECORD_SESSION_IS_NULL
            100063 -> AsrErrorCode.ASR_AUTH_FAIL
            101006 -> AsrErrorCode.ASR_NETTY_SERVER_EXCEPTION
            else -> AsrErrorCode.ASR_ERROR_OTHER
        }
        asrCallback.onStatus(asrError.code, "${asrError.message} in AiUnit, origin: [$errorCode, $message]")
    }

    fun release() {
    }

    companion object
}
