/*
 * Bridges remote IGlobalSummaryListener clients to an earphone summary strategy. Remote listeners
 * are kept in a list, while one inner SummaryCallback is handed to the strategy. That callback
 * turns strategy events into onCallSummaryState(state, code, bundle) calls sent to every listener.
 * Only getSummaryStatus creates the strategy. Until it has run after construction, onClientDied or
 * unbind, the register, start and stop calls do not reach any strategy.
 */
package app.summary2

import android.os.Bundle
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.oplus.summary.IGlobalSummaryListener
import java.util.concurrent.CopyOnWriteArrayList
import errorcode.SummaryErrorCode

class EarPhoneSummaryClient {

    private val listeners: CopyOnWriteArrayList<IGlobalSummaryListener> = CopyOnWriteArrayList()
    /**
     * Shared by all remote listeners. Only onSummarySuccess, onAigcButtonClick with false and
     * onMutexSummaryStart reach them, as states 100, 102 and 101; every other event is only
     * logged.
     */
    private val callback = object : SummaryCallback {

        override fun onAudioRecordStart() {
            AppLog.debug(TAG, "onAudioRecordStart")
        }

        override fun onSummarySuccess(success: Boolean, errorCode: SummaryErrorCode) {
            AppLog.debug(TAG, "summarySuccess:$success")
            val bundle = Bundle()
            // A success carrying the default DEFAULT_FAILURE code is relabeled SUCCESS. For
            // example, onSummarySuccess(true) sends state 100, code 1 and SUCCESS's code and
            // message, while a failure keeps its own error and sends code 0.
            val targetError = if (success && errorCode.code == SummaryErrorCode.DEFAULT_FAILURE.code)
                SummaryErrorCode.SUCCESS else errorCode
            fillBundle(bundle, targetError)
            notifyListeners(100, if (success) 1 else 0, bundle)
        }

        override fun onAigcButtonClick(success: Boolean) {
            AppLog.debug(TAG, "aigcButtonClickSuccess:$success")
            if (!success) {
                notifyListeners(102, -1, Bundle())
            }
        }

        override fun onSummaryInterrupt() {
            AppLog.debug(TAG, "summaryInterrupt")
        }

        override fun onSummaryError(bundle: Bundle) {
            AppLog.debug(TAG, "summaryError:" + GsonUtil.toJson3(bundle))
        }

        override fun onMutexSummaryStart() {
            AppLog.debug(TAG, "mutexSummaryStart")
            notifyListeners(101, -1, Bundle())
        }

        override fun onSummaryStart() {
            AppLog.debug(TAG, "summaryStart")
        }

        override fun onSummaryStop() {
            AppLog.debug(TAG, "summaryStop")
        }

        override fun onSummaryEnd() {
            AppLog.debug(TAG, "summaryEnd")
        }

    }

    private var strategy: GlobalSummaryController? = null


    private fun notifyListeners(state: Int, code: Int, bundle: Bundle?) {
        // forEach walks a snapshot of the CopyOnWriteArrayList, so registering or removing during
        // a pass does not change it. The catch wraps each call, so an exception from one
        // listener does not skip the listeners after it.
        listeners.forEach {
            try {
                it.onCallSummaryState(state, code, bundle)
            } catch (e: Throwable) {
                AppLog.debug(TAG, "formatEarCallBack error:" + e.message)
            }
        }
        AppLog.debug(TAG, "formatEarCallBack:" + listeners.size)
    }

    private fun ensureStrategy() {
        if (strategy == null) {
            strategy = CallSummaryEarPhoneStrategy()
        }
        AppLog.debug(TAG, "summaryStrategyConfig:$strategy")
    }

    /**
     * Drops every remote listener and the strategy, so the next getSummaryStatus builds a new
     * strategy.
     */
    fun onClientDied() {
        AppLog.debug(TAG, "clientDied")
        listeners.clear()
        strategy?.removeListener(callback)
        strategy = null

    }

    fun getSummaryStatus(): Bundle {
        AppLog.debug(TAG, "getSummaryStatus:$strategy")
        ensureStrategy()
        return strategy?.getSummaryStatus() ?: Bundle()
    }

    /**
     * 注册摘要全局能力的回调
     * 监听是否成功摘要
     *
     * @param listener 回调
     */
    fun registerGlobalSummaryListener(listener: IGlobalSummaryListener) {
        // Duplicates are found with contains, by equals, while unregistering matches by asBinder.
        // If a strategy exists, every registration attaches the callback to it again.
        if (listeners.contains(listener).not()) {
            listeners.add(listener)
        }
        AppLog.debug(TAG, "registerGlobalSummaryListener:$strategy")
        strategy?.addListener(callback)
    }

    /**
     * 开启全局摘要
     *
     * @param bundle 配置信息
     */
    fun startGlobalSummary(bundle: Bundle?) {
        AppLog.debug(TAG, "startGlobalSummary:$strategy")
        // Attaching the callback before each start or stop means results have a receiver even
        // after unregistering detached it when the list became empty.
        strategy?.addListener(callback)
        strategy?.startGlobalSummary(bundle)
    }

    fun stopGlobalSummary() {
        AppLog.debug(TAG, "stopGlobalSummary:$strategy")
        strategy?.addListener(callback)
        strategy?.stopGlobalSummary()
    }

    fun unRegisterGlobalSummaryListener(listener: IGlobalSummaryListener) {
        AppLog.debug(TAG, "unRegisterGlobalSummaryListener:$strategy")
        // Matching on asBinder finds the stored entry even when the caller passes a different
        // proxy object for the same remote binder.
        val registered = listeners.firstOrNull { it.asBinder() == listener.asBinder() }
        if (registered != null) {
            listeners.remove(registered)
        }
        // Detaches the shared callback only when no listeners remain registered.
        if (listeners.isEmpty()) {
            strategy?.removeListener(callback)
        }
    }

    /**
     * Performs the same cleanup as onClientDied.
     */
    fun unbind() {
        AppLog.debug(TAG, "unbind")
        listeners.clear()
        strategy?.removeListener(callback)
        strategy = null
    }


    companion object {
        private const val TAG = "EarPhoneSummaryClient"
        /**
         * Puts the error's code and message under the keys code and message, which every state-100
         * notification carries.
         */
        fun fillBundle(bundle: Bundle, msg: SummaryErrorCode) {
            bundle.putInt("code", msg.code)
            bundle.putString("message", msg.message)
        }
    }

    /**
     * Implemented by the client's inner callback and set on a strategy through addListener.
     * CallSummaryEarPhoneStrategy itself calls only onSummarySuccess and onAigcButtonClick.
     */
    interface SummaryCallback {
        /**
         * 录音开始
         */
        fun onAudioRecordStart()

        /**
         * 摘要开始
         */
        fun onSummaryStart()

        /**
         * 摘要停止
         */
        fun onSummaryStop()

        /**
         * 摘要结束
         */
        fun onSummaryEnd()

        /**
         * @param success true 摘要成功，false 摘要失败，可带错误码信息
         */
        fun onSummarySuccess(success: Boolean, errorCode: SummaryErrorCode = SummaryErrorCode.DEFAULT_FAILURE)

        /**
         * 互斥
         */
        fun onMutexSummaryStart()

        /**
         * 摘要被中断
         */
        fun onSummaryInterrupt()

        /**
         * 摘要报错
         */
        fun onSummaryError(bundle: Bundle)

        /**
         * @param success true 正在摘要，false 未摘要
         */
        fun onAigcButtonClick(success: Boolean)


    }
}
