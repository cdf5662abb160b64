/*
 * Bound service that hands out an earphone summary binder through a binder pool. A client binds,
 * receives BinderPoolStub and calls queryBinder with code "earphone" to get EarPhoneSummaryBinder.
 * That binder forwards start, stop, listener and status calls to one shared EarPhoneSummaryClient
 * and reports start and stop for data tracking. If the querying caller's callback binder dies, the
 * client is told through onClientDied, and onUnbind makes the client unbind.
 */
package com.coloros.accessibilityassistant

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.summary.IGlobalSummaryListener
import com.oplus.summary.ISummaryBinderPool
import com.oplus.summary.ISummaryBinderPoolCallback
import app.summary2.EarPhoneSummaryClient
import app.summary2.SimpleGlobalSummaryServiceBinder

/**
 * 耳机端摘要，后台服务实现
 */
class EarPhoneSummaryService : Service() {

    /**
     * One client backs the binder, the death handler and onUnbind for the whole life of the
     * service.
     */
    private val summaryManager = EarPhoneSummaryClient()

    private val globalSummaryBinder = EarPhoneSummaryBinder()

    private val binderPool = BinderPoolStub()

    override fun onBind(intent: Intent?): IBinder {
        // Every bind intent receives the same pool stub; the real binder is obtained through
        // queryBinder.
        return binderPool
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.debug(TAG, "onCreate")
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // onUnbind runs once all clients have disconnected, and the summary client is unbound
        // then.
        summaryManager.unbind()
        return super.onUnbind(intent)
    }

    /**
     * 全局摘要服务的连接类
     */
    private inner class EarPhoneSummaryBinder : SimpleGlobalSummaryServiceBinder() {

        /**
         * 调用 startGlobalSummary，实际调用 EarPhoneSummaryClient.startGlobalSummary
         *
         */
        override fun startGlobalSummary(bundle: Bundle) {
            // The report is made before forwarding, so a start is recorded even if the client call
            // then fails.
            SummaryDataTrackReporter.reportStartSummaryByEarPhone()
            summaryManager.startGlobalSummary(bundle)
        }

        /**
         * 调用 stopGlobalSummary，实际调用 EarPhoneSummaryClient.stopGlobalSummary
         */
        override fun stopGlobalSummary() {
            SummaryDataTrackReporter.reportStopSummaryByEarPhone()
            summaryManager.stopGlobalSummary()
        }

        /**
         * 调用 registerGlobalSummaryListener，实际调用 EarPhoneSummaryClient.registerGlobalSummaryListener
         *
         * @param listener IGlobalSummaryListener
         */
        override fun registerGlobalSummaryListener(listener: IGlobalSummaryListener?) {
            // A null listener is ignored without error.
            listener?.let { summaryManager.registerGlobalSummaryListener(it) }
        }

        /**
         * 调用 unregisterGlobalSummaryListener，实际调用 EarPhoneSummaryClient.unregisterGlobalSummaryListener
         *
         * @param listener IGlobalSummaryListener
         */
        override fun unRegisterGlobalSummaryListener(listener: IGlobalSummaryListener?) {
            listener?.let { summaryManager.unRegisterGlobalSummaryListener(it) }
        }

        /**
         * 获取当前的摘要状态
         *
         * @return Bundle
         */
        override fun getSummaryStatus(): Bundle {
            return summaryManager.getSummaryStatus()
        }
    }

    /**
     * 按 binderCode 返回对应的 Binder
     */
    private inner class BinderPoolStub : ISummaryBinderPool.Stub() {

        /**
         * queryBinder
         *
         * @param packageName packageName
         * @param binderCode binderCode
         * @param callback ISummaryBinderPoolCallback
         *
         * @return globalSummaryBinder
         */
        override fun queryBinder(
            packageName: String?,
            binderCode: String?,
            callback: ISummaryBinderPoolCallback?
        ): IBinder? {
            AppLog.debug(TAG, "onBind: binderCode = $binderCode")
            // Only the exact code "earphone" returns a binder; null or any other code gets null.
            if ("earphone" == binderCode) {
                runCatching {
                    // 监听调用方进程的死亡
                    callback?.asBinder()?.linkToDeath({ onQueryBinderDied() }, 0)
                }.getOrElse {
                    AppLog.warn(TAG, "onBind: queryBinder error: $it")
                }
                // All callers share this same binder instance.
                return globalSummaryBinder
            }
            return null
        }
    }

    private fun onQueryBinderDied() {
        AppLog.debug(TAG, "onBind: queryBinder-binderDied")
        // 调用方进程死亡时通知摘要客户端
        summaryManager.onClientDied()
    }

    companion object {
        private const val TAG = "EarPhoneSummaryService"
    }
}
