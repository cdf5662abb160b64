/*
 * Copies the device identifier, brand and model from request header values, together with the OS
 * string, into one JSON object. It sends that object through the default feedback channel. JSON
 * errors are only logged.
 */
package feedback

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import report.FeedbackChannel
import report.FeedbackSender
import report.JsonPayload
import util.DeviceInfo
import util.Logger

class HeaderRecorder(context: Context) {

    /**
     * Holds the application context rather than the one passed in, so a short-lived context is not
     * kept alive.
     */
    @JvmField
    var appContext: Context = context.applicationContext


    /**
     * 记录请求头中的设备信息
     */
    fun recordHeaderData(map: MutableMap<String, Any>) {
        try {
            val json = JSONObject()
            // With org.json, putting a null value removes the key, so a missing FB-VAID header
            // simply leaves openId out of the payload.
            json.put("openId", map["FB-VAID"])
            json.put("brand", map["FB-BRAND"])
            json.put("model", map["FB-MODEL"])
            json.put("os", DeviceInfo.getOs())
            FeedbackSender.send(FeedbackChannel.DEFAULT, JsonPayload(json))
        } catch (e: JSONException) {
            Logger.e(TAG, "recordHeaderData: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "feedbackf.feedbackc"

    }
}
