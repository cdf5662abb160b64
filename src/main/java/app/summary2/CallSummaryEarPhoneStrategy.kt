/*
 * Checks whether an earphone call summary may start or stop, then asks the in-call UI provider to
 * act, reporting every outcome through one stored SummaryCallback. addListener stores that
 * callback and also registers it with the shared CallingSummaryCardProxyView. startGlobalSummary
 * and stopGlobalSummary both run checkAndStart, an ordered chain of checks that stops at the first
 * failure and reports its SummaryErrorCode. CallUIUtils.startOrCloseSummary is called only after
 * every check passes.
 */
package app.summary2

import android.os.Bundle
import app.summary2.EarPhoneSummaryClient.SummaryCallback
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import errorcode.SummaryErrorCode

class CallSummaryEarPhoneStrategy : GlobalSummaryController {

    private val proxyView: CallingSummaryCardProxyView = CallingSummaryCardProxyView.getInstance()
    /**
     * While null, every failure and result in checkAndStart goes unreported, since each report
     * uses callback?.
     */
    private var callback: SummaryCallback? = null

    override fun addListener(listener: SummaryCallback) {
        callback = listener
        proxyView.registerGlobalSummaryListener(listener)
        AppLog.debug(TAG, "registerGlobalSummaryListener:$callback")
    }

    /**
     * Priority order: a running summary process wins over running ASR, which wins over a provider
     * state of 2. For example, isAsr true and isSummary false gives createState(1) without
     * querying the provider, because when stops at the first true branch.
     */
    override fun getSummaryStatus(): Bundle? {
        val isAsr = proxyView.isCallSummaryRunning()
        val isSummary = proxyView.isSummaryProcessRunning()
        AppLog.debug(TAG, "getSummaryStatus  isAsr" + isAsr + " isSummary" + isSummary)
        return when {
            isSummary -> GlobalSummaryController.STATE_FACTORY.createState(11)
            isAsr -> GlobalSummaryController.STATE_FACTORY.createState(1)
            CallUIUtils.queryCallSummaryEnable() == 2 -> GlobalSummaryController.STATE_FACTORY.createState(12)
            else -> GlobalSummaryController.STATE_FACTORY.createState(0)
        }
    }

    /**
     * The start flag changes only three things: the already-running check, the state-2 check and
     * which failure code a provider failure reports. Every other check runs in both directions, so
     * the same settings that refuse a start also refuse a stop.
     */
    private fun checkAndStart(start: Boolean) {

        if (SettingUtils.isFeatureEnabled().not()) {
            callback?.onSummarySuccess(false, SummaryErrorCode.DEVICE_NOT_SUPPORT)
            AppLog.debug(TAG, "startGlobalSummary device not support:$callback")
            return
        }

        if (CallUIUtils.isSupportEarSummary().not()) {
            callback?.onSummarySuccess(false, SummaryErrorCode.CALL_NOT_SUPPORT)
            AppLog.debug(TAG, "startGlobalSummary call ear not support:$callback")
            return
        }

        if (CallUIUtils.isPowerSaveModeOn()) {
            callback?.onSummarySuccess(false, SummaryErrorCode.POWER_SAVE_MODE)
            AppLog.debug(TAG, "startGlobalSummary mode not support:$callback")
            return
        }

        if (CallUIUtils.isStealthModeOn()) {
            callback?.onSummarySuccess(false, SummaryErrorCode.VIP_MODE)
            AppLog.debug(TAG, "startGlobalSummary mode not support:$callback")
            return
        }

        if (CallUIUtils.isBreathModeOn()) {
            callback?.onSummarySuccess(false, SummaryErrorCode.BREATH_MODE)
            AppLog.debug(TAG, "startGlobalSummary mode not support:$callback")
            return
        }


        if (ApplicationMutualExclusionControl.isCallSummaryOpen().not()
                && SettingUtils.isOverseaRegionNeedForceOpen().not()) {
            callback?.onSummarySuccess(false,SummaryErrorCode.CALL_SUMMARY_ENABLE)
            AppLog.debug(TAG, "startGlobalSummary switch not support:$callback")
            return
        }


        val isAsr = proxyView.isCallSummaryRunning()
        val isSummary = proxyView.isSummaryProcessRunning()
        val isMutextRunning = proxyView.isCallSummaryPanelBackGround
        // Refuses a start only when ASR and the summary process both run and the panel is not in
        // the background; a stop always passes this check.
        if (isAsr && isSummary && start && !isMutextRunning ) {
            callback?.onSummarySuccess(false, SummaryErrorCode.CALL_SUMMARY_DOING)
            AppLog.debug(TAG, "startGlobalSummary callUi summary doing :$callback")
            return
        }

        val prepareState = CallUIUtils.queryCallSummaryEnable()
        if (prepareState == 2 && start) {
            callback?.onSummarySuccess(false, SummaryErrorCode.SUMMARY_READY_PREPARING)
            AppLog.debug(TAG, "startGlobalSummary callUi prepare not support:$callback")
            return
        }

        // queryCallSummaryEnable also returns 1 when the provider call throws or returns nothing,
        // so an unreachable provider refuses both start and stop here.
        if (prepareState == 1) {
            callback?.onSummarySuccess(false, SummaryErrorCode.DEFAULT_FAILURE)
            AppLog.debug(TAG, "startGlobalSummary callUi not support:$callback")
            return
        }

        val success = CallUIUtils.startOrCloseSummary()
        if (success.not()) {
            if (start) {
                callback?.onSummarySuccess(false, SummaryErrorCode.START_SUMMARY_METHOD_FAIL)
            } else {
                callback?.onSummarySuccess(false, SummaryErrorCode.CLOSE_SUMMARY_METHOD_FAIL)
            }
            AppLog.debug(TAG, "startGlobalSummary start/stop summary fail:$callback")
            return
        }
        // Passes on the direction rather than the provider's reply; EarPhoneSummaryClient's
        // callback notifies listeners only when start is false.
        callback?.onAigcButtonClick(start)
    }

    override fun removeListener(listener: SummaryCallback) {
        callback = null
        proxyView.unRegisterGlobalSummaryListener()
        AppLog.debug(TAG, "unRegisterGlobalSummaryListener:$callback")
    }

    override fun startGlobalSummary(bundle: Bundle?) {
        checkAndStart(true)
        AppLog.debug(TAG, "startGlobalSummary start/stop summary success:$callback")
    }

    override fun stopGlobalSummary() {
        AppLog.debug(TAG, "stopGlobalSummary:$callback")
        checkAndStart(false)
    }

    companion object {
        private const val TAG = "CallSummaryEarPhoneStrategy"
    }


}
