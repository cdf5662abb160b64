/*
 * Base for the summary service binder: resume and pause only log, and the binder reports API
 * version 1. Any other interface methods are left to subclasses.
 */
package app.summary2

import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.summary.IGlobalSummaryServiceBinder

abstract class SimpleGlobalSummaryServiceBinder : IGlobalSummaryServiceBinder.Stub() {

    override fun resumeGlobalSummary() {
        AppLog.debug(TAG, "resumeGlobalSummary")
    }

    override fun pauseGlobalSummary() {
        AppLog.debug(TAG, "pauseGlobalSummary")
    }

    override fun getApiVersion(): Int {
        return 1
    }

    companion object {
        private const val TAG = "SimpleGlobalSummaryServiceBinder"
    }
}
