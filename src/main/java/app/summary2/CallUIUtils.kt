/*
 * Wraps this app's calls into the in-call UI: two methods on one earphone summary content
 * provider, a metadata lookup on the in-call UI package, and three settings flags. Each provider,
 * package and settings call sits in a try that catches any Throwable and falls back to a fixed
 * value: 1 for the button state and false for every Boolean.
 */
package app.summary2

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil

object CallUIUtils {

    /**
     * A result of 1 covers several cases: a missing aigcButtonState key, a null reply and a thrown
     * call all fall back to 1.
     */
    fun queryCallSummaryEnable(): Int {
        var results: Bundle? = null
        try {
            results = AccessibilityApplication.getInstance().contentResolver.call(
                Uri.parse("content://com.android.incallui.oplus.share.call_summary_earphone_provider"),
                "getAIGCButtonState",
                "",
                Bundle()
            )
        } catch (e: Throwable) {
            AppLog.error(TAG, "queryCallSummaryEnable(), error :" + e.message)
        }
        AppLog.debug(TAG, "queryCallSummaryEnable(), results :" + if (results != null) GsonUtil.toJson3(results) else null)
        val state = if (results != null) {
            results.getInt("aigcButtonState", 1)
        } else {
            1
        }
        AppLog.debug(TAG, "queryCallSummaryEnable(), result :$state")
        return state
    }

    /**
     * Support means the package's metadata holds callsummary_earphone_version of at least 1. A
     * missing package or a null metadata bundle throws, and the catch turns that into false.
     */
    fun isSupportEarSummary(): Boolean {
        return try {
            val info: ApplicationInfo = AccessibilityApplication.getInstance().packageManager.getApplicationInfo(
                "com.android.incallui",
                PackageManager.GET_META_DATA
            )
            (info.metaData.getInt("callsummary_earphone_version", 0) >= 1).also { supportEar ->
                AppLog.debug(TAG, "isSupportEarSummary(),supportEar:$supportEar")
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "isSupportEarSummary(),error " + e.message)
            false
        }
    }

    /**
     * Sends the same aigcButtonClick call for both start and stop, with nothing to tell them
     * apart. The result is the reply's aigcClickResult, and a failed or empty reply counts as
     * false.
     */
    fun startOrCloseSummary(): Boolean {
        var results: Bundle? = null
        try {
            results = AccessibilityApplication.getInstance().contentResolver.call(
                Uri.parse("content://com.android.incallui.oplus.share.call_summary_earphone_provider"),
                "aigcButtonClick",
                "",
                Bundle()
            )
        } catch (e: Throwable) {
            AppLog.error(TAG, "startOrCloseSummary(), error :" + e.message)
        }
        AppLog.debug(TAG, "startOrCloseSummary(), results :" + if (results != null) GsonUtil.toJson3(results) else null)
        val state = if (results != null) {
            results.getBoolean("aigcClickResult", false)
        } else {
            false
        }
        AppLog.debug(TAG, "startOrCloseSummary(), result :$state")
        return state
    }

    private const val TAG = "CallUIUtils"


    /**
     * Each settings check is true only when the value equals 1. If the setting was never written,
     * getInt throws, and the catch turns that into false.
     */
    fun isPowerSaveModeOn(): Boolean {
        try {
            return Settings.System.getInt(AccessibilityApplication.getInstance().contentResolver,
                    "super_powersave_mode_state") == 1
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * Reads from Settings.Global. The power-save flag comes from Settings.System and the breath
     * flag from Settings.Secure.
     */
    fun isStealthModeOn(): Boolean {
        try {
            return Settings.Global.getInt(AccessibilityApplication.getInstance().contentResolver,
                    "stealth_security_mode") == 1
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * 判断呼吸模式是否开启
     *
     * @return 是否开启呼吸模式
     */
    fun isBreathModeOn(): Boolean {
        try {
            return Settings.Secure.getInt(AccessibilityApplication.getInstance().contentResolver,
                    "op_breath_mode_status") == 1
        } catch (e: Throwable) {
            return false
        }
    }
}
