/*
 * Turns the smoothing client's JSON reply into exactly one listener callback. It calls
 * onSmoothResult with "data" when "code" equals SUCCESS's code, and otherwise calls onStatus with
 * a mapped error. Any throwable, such as malformed JSON, becomes SMOOTH_ERROR_OTHER through
 * onStatus.
 */
package app.smooth

import com.coloros.translate.engine.ISmoothListener

import org.json.JSONObject

import app.util2.AsrErrorCode
import app.util2.LogUtils

object SmoothDataParser {

    fun parseSmoothResponse(
        result: String,
        smoothListener: ISmoothListener
    ) {
        try {
            val resultJson = JSONObject(result)
            val defaultErrorCode = AsrErrorCode.FAILED
            // A missing "code" or "message" falls back to FAILED's values.
            val code = resultJson.optInt("code", defaultErrorCode.code)
            val msg = resultJson.optString("message", defaultErrorCode.message)
            LogUtils.debug(TAG, "parseSmoothDataResponse code = $code, msg = $msg")

            if (code != AsrErrorCode.SUCCESS.code) {
                reportError(code, msg, smoothListener)
                return
            }
            // optString gives an empty string when "data" is absent, so a success without data
            // still calls onSmoothResult("").
            val data = resultJson.optString("data")
            smoothListener.onSmoothResult(data)
        } catch (throwable: Throwable) {
            LogUtils.error(TAG, "parseSmoothDataResponse error: $throwable")
            smoothListener.onStatus(AsrErrorCode.SMOOTH_ERROR_OTHER.code, "parse smooth data failure: $throwable")
        }
    }

    private fun reportError(code: Int, msg: String, smoothListener: ISmoothListener) {
        //表示参数错误
        val errorCode = if (code == ERROR_PARAM_CODE) {
            AsrErrorCode.SMOOTH_PARAM_PARSE_ERROR
        } else {
            AsrErrorCode.SMOOTH_ERROR_OTHER
        }
        smoothListener.onStatus(errorCode.code, "${errorCode.message} in AiUnit, origin: [$code, $msg]")
    }

    private const val TAG = "SmoothDataParser"

    private const val ERROR_PARAM_CODE = 22
}
