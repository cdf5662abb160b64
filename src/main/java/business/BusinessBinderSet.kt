/*
 * The service-side contract of the summary module, which BusinessServiceLocator fetches from its
 * proxy and casts to this type. It extends ServiceInterface so that proxy can hand it out. Callers
 * use it to query summary and panel state, close or save summaries, get the AIDL binders and panel
 * callbacks, and show mutex dialogs.
 */
package business

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog
import app.proxy.ServiceInterface
import com.oplus.summary.IGlobalRecordBinder
import com.oplus.summary.IGlobalSummaryBinder

/**
 * The summary module's service side: the state of the call, global, third-party and record
 * summaries, their binders and cards, and the panel mutex dialog.
 */
interface BusinessBinderSet : ServiceInterface {
    fun isAnySummaryFluidShowing(): Boolean
    fun isCallSummaryFinish(): Boolean
    fun isAllSummaryFinish(): Boolean
    fun isAllSummaryProcessRunning(): Boolean
    fun isClickBlocked(key: String?): Boolean
    fun isFluidCardShowing(): Boolean
    /**
     * Both mutualExclusionState and the returned dialog may be null. startMethod is a Kotlin
     * function type, which a Java caller supplies as a Function0 returning Unit.
     */
    fun showPanelMutexDialog(sceneName: String, mutualExclusionState: Any?, startMethod: () -> Unit): AlertDialog?
    fun isCallSummaryRunning(): Boolean
    fun isThirdSummaryRunning(): Boolean
    fun isSummaryPending(): Boolean
    fun getStatusText(summaryId: String?): String
    fun getMutexState(): Any?
    fun hasOpenSummary(mutualExclusionState: Any?): Boolean
    fun hasStoppedFinishedPanel(): Boolean
    fun setSummaryPanelOnStop(onStop: Boolean)
    fun checkSummaryPanelOnStop(): Boolean
    fun setDoNotNoticeSaveNoteSuccess()
    fun setIsNeedNoticeSaveNoteSuccess()
    /**
     * Returns an AIDL Stub, which is itself a Binder, so it can be handed across processes.
     */
    fun getSummaryBinder(): IGlobalSummaryBinder.Stub
    fun getRecordBinder(): IGlobalRecordBinder.Stub
    /**
     * Looks up a nullable PanelCallback by a nullable key, just as getPanelCallback does by call
     * id.
     */
    fun getSummaryCardView(key: String?): PanelCallback?
    fun closeRetrySummary(isEnd: Boolean, isAllEnd: Boolean)
    fun closeGlobalSummary()
    fun closeRecordApplication()
    fun closeThirdSummary(isEnd: Boolean)
    fun closeSummaryApplication(isEnd: Boolean, isRockSaveData: Boolean)
    fun stopPanel()
    fun closeLanguageDialog()
    fun getVoiceSummaryGeneratingWhenStopPanel(): Boolean
    fun setVoiceSummaryGeneratingWhenStopPanel(isGenerating: Boolean)
    fun isCallingPanelShowAndSummaryFinish(): Boolean
    fun markCardFromOtherScene()
    fun markFromOtherScene()
    fun rockSaveData()
    fun attachContext(context: Context)
    fun notifyLanguageChanged()
    fun onConfigurationChanged(config: Configuration?)
    fun clearCombineCards()
    fun updateCombineCard()
    fun getPanelCallback(callId: String?): PanelCallback?
    fun rollBack()
    fun getWriterOrArticleSummary(): Any?
    fun isWriterOrArticleSummaryExist(summary: Any?): Boolean
    fun isCallSummaryOpen(): Boolean
    fun isCallSummaryFluidOpen(): Boolean
    fun isGlobalSummaryOpen(): Boolean
    fun isGlobalSummaryFluidOpen(): Boolean
    fun closeCallSummaryAndSave()
    fun closeGlobalSummaryAndSave()
    fun isDoubleCheckFail(method: String): Boolean
    /**
     * Unlike showPanelMutexDialog, this returns a plain Dialog and takes untyped data.
     */
    fun createAlertDialog(sceneName: String, data: Any?, startMethod: () -> Unit): Dialog?
    fun stopSelf(context: Context)
    fun setCallSummarySwitch(needStart: Boolean)
    fun setRecordSummarySwitch(enable: Boolean)
    fun setSmartSpeechSwitch(enable: Boolean)
}
