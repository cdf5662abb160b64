/*
 * Connects a TextSmoothClient for text smoothing to SmoothEngine. smoothText sends non-empty text
 * to the client and passes the raw string reply to SmoothDataParser, which reports to the
 * listener. Empty text is reported instead through onStatus with SMOOTH_PARAM_DATA_EMPTY. After
 * destroy, the client is null, so later smoothText calls do nothing.
 */
package app.smooth

import android.content.Context

import com.coloros.translate.engine.ISmoothListener
import com.oplus.aiunit.core.data.DetectName
import com.oplus.aiunit.speech.asr.client.TextSmoothClient

import app.util2.AsrErrorCode
import app.util2.LogUtils

import eldator.SmoothEngine

class AiUnitSmoothClient(context: Context) : SmoothEngine {

    private var client: TextSmoothClient? = null

    init {
        client = TextSmoothClient(context, DetectName.NLP_TEXT_SMOOTH)
    }

    override fun smoothText(text: String, smoothListener: ISmoothListener) {
        if (text.isNotEmpty()) {
            LogUtils.debug(TAG, "smoothText text = ${text.length}")
            // If the client is null or returns null, the listener is never called. Only text
            // lengths are logged.
            client?.getEldaTorResult(text)?.let {
                LogUtils.debug(TAG, "smoothText result = ${it.length}")
                SmoothDataParser.parseSmoothResponse(it, smoothListener)
            }
        } else {
            LogUtils.warn(TAG, "smoothText text is empty")
            val errorCode = AsrErrorCode.SMOOTH_PARAM_DATA_EMPTY
            smoothListener.onStatus(errorCode.code, errorCode.message)
        }
    }

    override fun destroy() {
        client?.stopAndClear()
        client = null
    }

    companion object {
        private const val TAG = "AiUnitEldaTorClient"
    }
}
