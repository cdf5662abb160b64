/*
 * Runs a bound service that lets clients start, stop and watch a retry of a call summary. A client
 * asks the binder pool for "retry" and gets one shared SummaryBinder, which registers listeners
 * and starts requests. A request passes through a chain of gates: already running, invalid params,
 * overlay, privacy notice, plugin download, language choice and mutex consent. Only after all of
 * them does StatementRetryTask start the summary. The manager's SummaryCallback and each gate
 * report a status code through notifyState, which fans it out to every listener on a pool thread.
 * The request's type and params are kept in service fields that later callbacks read.
 */
package com.coloros.accessibilityassistant

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.retrysummary.RetryServiceEnterProxyManager
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryCardProxy
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryInfo
import com.coloros.accessibilityassistant.retrysummary.entity.RetrySummaryStatusBuilder
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.usernotice.PrivacyPolicyCompleteReceiver
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.FreezeUtil
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.oplus.summary.ILanguageSelectCallback
import com.oplus.summary.IRetrySummaryBinder
import com.oplus.summary.IRetrySummaryListener
import com.oplus.summary.ISummaryBinderPool
import com.oplus.summary.ISummaryBinderPoolCallback
import com.oplus.summary.ISummaryPrivacyListener
import floatwindow.FloatWindowHelper
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import java.util.concurrent.CopyOnWriteArrayList

@SuppressLint("WrongConstant")
class RetrySummaryService : Service() {
    /**
     * Null until startRetrySummary accepts a request. Every later failure bundle,
     * StatementRetryTask and trackLog read it, so a callback reports the params of the most recent
     * accepted request.
     */
    private var retrySummaryParams: RetrySummaryInfo? = null
    /**
     * Both are set to the same realNoteType for each accepted request. Manager callbacks and most
     * gates notify with summaryType, while the plugin error, language cancel and
     * unsupported-statement paths use pendingType.
     */
    private var summaryType = 0
    private var pendingType = 0
    private var lastConfiguration = Configuration()
    /**
     * Copy-on-write lets StateNotifyTask iterate on a pool thread while binder threads add or
     * remove listeners, without a ConcurrentModificationException. Each iteration sees a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<IRetrySummaryListener>()

    private val privacyReceiver : PrivacyPolicyCompleteReceiver by lazy { PrivacyPolicyCompleteReceiver() }
    private val summaryManager : RetryServiceEnterProxyManager by lazy { RetryServiceEnterProxyManager() }
    /**
     * Built once by PlaceViewWrap on first use. The same instance is attached by grantSlideBarType
     * and removed in onDestroy, which is why the parent check there decides whether to add it.
     */
    private val placeView : FrameLayout by lazy(PlaceViewWrap)
    /**
     * One SummaryBinder per service instance is returned for every "retry" query, so all clients
     * share its single SummaryCallback.
     */
    private val binder : Binder by lazy { SummaryBinder(this) }

    /**
     * Contract the manager calls back on. SummaryCallbackImpl turns each bundle method into one
     * listener status code, and the two query methods answer the manager directly.
     */
    interface SummaryCallback {
        fun onSummaryInterrupt(): Boolean
        fun onSummaryResult(bundle : Bundle)
        fun isCallDied(): Boolean?
        fun onCopyMp3Fail(bundle : Bundle)
        fun onSummaryEnd(bundle : Bundle)
        fun onSummaryStart(bundle : Bundle)
        fun onNoteRegisterSuccess(bundle : Bundle)
        fun onSummaryStop(bundle : Bundle)
        fun onSupportCombinationFail(bundle : Bundle)
        fun onCopyMp3Success(bundle : Bundle)
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        // Forwards the configuration change to the manager. No state in this service depends on
        // it.
        summaryManager.onConfigurationChanged(newConfiguration)
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.debug(TAG, "onCreate()")
        // Touching summaryManager here creates the lazy manager, so it already exists before any
        // binder call reaches it.
        summaryManager.onCreate(false)
        lastConfiguration.setTo(resources.configuration)
    }

    override fun onBind(intent: Intent): IBinder {
        AppLog.debug(TAG, "onBind()")
        // Each bind returns a fresh pool stub. Only binderCode "retry" yields the shared binder;
        // any other code, including null, yields null.
        return object : ISummaryBinderPool.Stub(){
            override fun queryBinder(pkgName: String?, binderCode: String?, callback: ISummaryBinderPoolCallback?): IBinder? {
                AppLog.debug(TAG, "onBind: binderCode = $binderCode")
                if ("retry" == binderCode) {
                    try {
                        // Links the client's callback binder so the summary is saved if the client
                        // process dies. A null callback skips linking, but the binder is still
                        // returned. linkToDeath throws if the remote is already dead; that is
                        // logged and the binder is still handed out.
                        callback?.asBinder()?.linkToDeath({
                            AppLog.debug(TAG, "onBind: retry")
                            summaryManager.saveSummary()
                        }, 0)
                    } catch (e: Throwable) {
                        AppLog.warn(TAG, "queryBinder error: $e")
                    }
                    return binder
                }
                return null
            }
        }
    }

    /**
     * Last gate before the summary starts. On consent it notifies PROCESS, then places the window
     * on a pool thread and lets StatementRetryTask start the summary. On refusal it notifies
     * CANCEL and reports that code to the tracker.
     */
    private fun checkStatement() {
        RetrySummaryCardProxy.instance.checkMutexStatus(object : MutexPopupManager.MutexChoiceListener {
            override fun onChoice(isAgree: Boolean) {
                AppLog.warn(TAG, "doCheckResult: isAgree = $isAgree")
                if (isAgree) {
                    notifyState(RETRY_STATUS_PROCESS, summaryType,
                        RetrySummaryStatusBuilder.toCommonBundle(retrySummaryParams))
                    ThreadUtils.executeOnPool(0L) {
                        grantSlideBarType(
                            AccessibilityApplication.getContext(),
                            StatementRetryTask(this@RetrySummaryService)
                        )
                    }
                } else {
                    notifyState(RETRY_STATUS_CANCEL, summaryType,
                        RetrySummaryStatusBuilder.toCommonBundle(retrySummaryParams))
                    SummaryDataTrackReporter.reportEventSummaryStatus(RETRY_STATUS_CANCEL)
                }
            }
        })
    }

    /**
     * Downloads the voice plugin. On success the lambda re-runs checkStatementAndStart. On failure
     * PluginErrorCallback notifies FAILED carrying the download's own error code.
     */
    private fun showAiVoicePluginDialog() {
        val setDefaultRecord = {
            checkStatementAndStart()
        }

        DownloadAiManager.download(R.string.export_download_ai_voice_plugin_message,
            false,
            setDefaultRecord,
            PluginErrorCallback(this))
    }

    /**
     * Re-checks support after the plugin step. If still unsupported, the request fails with
     * statement_not_available under pendingType instead of reaching the mutex check.
     */
    private fun checkStatementAndStart() {
        if (summaryManager.isSupported) {
            checkStatement()
        } else {
            val type = pendingType

            val bundle = RetrySummaryStatusBuilder.toCommonBundle(retrySummaryParams)
            RetrySummaryStatusBuilder.errorWith(bundle, RETRY_NOT_AVAILABLE_STATEMENT)
            notifyState(RETRY_STATUS_FAILED, type, bundle)
        }
    }

    /**
     * Three outcomes. If call summary is supported and the feature-disabled check is true, the
     * language picker opens. If it is supported and that check is false, it goes straight to the
     * mutex check. If it is unsupported, the window is placed and the privacy guide runs through
     * ShowPluginDialogTask.
     */
    private fun startRecordOrCheck() {
        if (DownloadAiManager.isCallSummarySupported()) {
            if (VersionUtils.isFeatureDisabled()) {
                startLanguageSelect()
            } else {
                checkStatement()
            }
        } else {
            ThreadUtils.executeOnPool(0L) {
                grantSlideBarType(
                    AccessibilityApplication.getContext(),
                    ShowPluginDialogTask(this)
                )
            }
        }
    }

    private fun startLanguageSelect() {
        // Runs LaunchCallSummaryTask on the pool, which starts the language activity from there.
        ThreadUtils.executeOnPool(0L, LaunchCallSummaryTask(this))
    }

    /**
     * Attaches the placeholder window if it is not attached yet, then runs callBack 100 ms later
     * on the main thread, after giving the subtitle service the app context. When the view already
     * has a parent, the add is skipped and only the delayed step runs. If addView throws, callBack
     * runs at once on the calling thread, without the delay and without attachContext.
     */
    private fun grantSlideBarType(context: Context, callBack: () -> Unit) {
        if (placeView.parent == null) {
            val generalLayout = WindowManager.LayoutParams()

            generalLayout.title = "oplus_accessibilityassistant_window"
            // A 1×1 translucent window takes no visible space on screen.
            generalLayout.width = 1
            generalLayout.height = 1
            generalLayout.gravity = Gravity.NO_GRAVITY
            generalLayout.format = PixelFormat.TRANSLUCENT
            // non-standard window type value
            generalLayout.type = 2300

            // New LayoutParams start with zero flags, so this xor sets FLAG_NOT_FOCUSABLE.
            generalLayout.flags = generalLayout.flags xor WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            try {
                FloatWindowHelper.addView(context, placeView, generalLayout)
                AppLog.debug(TAG, "grantSlideBarType addView")
                // The 100 ms delay gives the newly added window time to attach before the callback
                // depends on it.
                ThreadUtils.postToMainDelayed(100L, {
                    AppLog.info(TAG, "grantSlideBarType addView ")
                    (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.attachContext(applicationContext)
                    callBack()
                })
            } catch (th: Throwable) {
                AppLog.error(TAG, "grantSlideBarType onFailure error")
                callBack()
            }
        } else {
            ThreadUtils.postToMainDelayed(100L, {
                AppLog.info(TAG, "grantSlideBarType added view ")
                (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.attachContext(applicationContext)
                callBack()
            })
        }
    }

    private fun addCallBack(listener: IRetrySummaryListener) {
        // Duplicates are found with list equality, so adding the same listener object twice keeps
        // one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        AppLog.debug(TAG, "addCallBack(), " + listeners.size)
    }

    private fun removeCallBack(listener: IRetrySummaryListener) {
        // Matches by the underlying binder rather than object equality. A different proxy object
        // for the same remote listener is still found and removed.
        val registered = listeners.firstOrNull { it.asBinder() == listener.asBinder() }
        if (registered != null) {
            listeners.remove(registered)
        }
        AppLog.debug(TAG, "removeCallBack(), " + listeners.size)
    }

    override fun onDestroy() {
        AppLog.debug(TAG, "onDestroy()")
        // Order matters: clearing listeners first means any notification task that runs after this
        // point reaches no client.
        privacyReceiver.unregister(this)
        listeners.clear()
        // Removal runs on the pool. removePlaceView swallows the error raised when the view was
        // never attached.
        ThreadUtils.executeOnPool(0L) {
            removePlaceView()
        }
        summaryManager.onDestroy()
        RetrySummaryCardProxy.instance.unRegisterCallSummaryListener()
        DownloadAiManager.removeDownloadListener()
        if (VersionUtils.isFeatureDisabled()) {
            FreezeUtil.releaseAlive()
        }
        (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.detachContext()
        super.onDestroy()
    }

    private fun removePlaceView() {
        // The lazy WindowManager is first resolved inside the try below, so a failure to obtain it
        // is caught along with a failed removal.
        val windowManager: WindowManager by lazy {
            AccessibilityApplication.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        try {
            windowManager.removeViewImmediate(placeView)
            AppLog.debug(TAG, "removePlaceView")
        } catch (th: Throwable) {
            AppLog.debug(TAG, "removePlaceView,error")
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        AppLog.debug(TAG, "onUnbind()")
        return super.onUnbind(intent)
    }

    /**
     * Every status delivery is moved onto the pool, so binder and main-thread callers never wait
     * on remote listener calls.
     */
    private fun notifyState(status: Int, type: Int, bundle:Bundle) {
        ThreadUtils.executeOnPool(
            0L,
            StateNotifyTask(
                status,
                this,
                type,
                bundle
            )
        )
    }

    private fun launchLanguageActivity() {
        val languageSelectCallback = LanguageSelectCallback(this)
        val bundle = Bundle()
        // The activity replies through this binder under the key "binder". The result arrives in
        // LanguageSelectCallback.
        bundle.putBinder("binder", languageSelectCallback)

        val intent = Intent("com.coloros.accessibilityassistant.EXPORT_LANGUAGE")
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK discards
        // any earlier task of that activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("com.coloros.accessibilityassistant")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Sends one tracker line per status. With no accepted request yet, the speech log id and call
     * id are sent as empty strings.
     */
    private fun trackLog(trackLog: String) {
        val speechLogId = retrySummaryParams?.speechLogId ?: ""
        val callId = retrySummaryParams?.callId ?: ""
        SummaryDataTrackReporter.reportEventTrackLog(
            "0", speechLogId, callId, "",
            "${TAG} ${trackLog}"
        )
    }

    private object PlaceViewWrap : Function0<FrameLayout> {

        /**
         * Lazy initializer for placeView: a transparent FrameLayout holding one empty child view,
         * built on the application context.
         */
        override fun invoke(): FrameLayout {
            val context = AccessibilityApplication.getContext()
            val frameLayout = FrameLayout(context)
            val view = View(context)
            frameLayout.setBackgroundResource(android.R.color.transparent)
            frameLayout.addView(view)
            return frameLayout
        }

    }

    private class SummaryBinder(service : RetrySummaryService): IRetrySummaryBinder.Stub() {
        private var summaryCallback: SummaryCallback? = null
        private val service = service

        override fun getApiVersion(): Int {
            // Fixed API version reported to clients.
            return 1
        }

        /**
         * A null listener is skipped, but the callback is still wired. The SummaryCallbackImpl is
         * created once per binder and set on the manager again on every call.
         */
        override fun registerSummaryListener(listener: IRetrySummaryListener?) {
            AppLog.debug(TAG, "registerRecordSummaryListener")
            if (listener != null) {
                service.addCallBack(listener)
            }
            if (summaryCallback == null) {
                summaryCallback = SummaryCallbackImpl(service)
            }
            service.summaryManager.setCallback(summaryCallback)
        }

        override fun startRetrySummary(extra: Bundle?) {
            AppLog.debug(TAG, "startRetrySummary: $extra")
            // A null extra returns without any listener notification, so the client receives no
            // status for that call.
            if (extra == null) {
                AppLog.warn(TAG, "startRetrySummary: extra is null")
                return
            }
            val info = RetrySummaryInfo()
            info.parseBundle(extra)
            SummaryDataTrackReporter.reportEventRetrySummaryStart(info.realNoteType)
            // While a summary is running, the client gets UNFINISHED. The bundle carries the
            // running summary's info, with the rejected request nested as the current-summary
            // bundle. The stored type and params stay those of the running summary, and the
            // tracker gets detail 5.
            if (RetrySummaryCardProxy.instance.isProcessing()) {
                AppLog.warn(TAG, "startRecordSummary: is Running")
                val param = RetrySummaryCardProxy.instance.getCallSummaryInfo()
                val bundle = RetrySummaryStatusBuilder.toCommonBundle(param)
                RetrySummaryStatusBuilder.putCurrSummaryBundle(bundle, RetrySummaryStatusBuilder.toCommonBundle(info))
                service.notifyState(RETRY_STATUS_UNFINISHED, info.realNoteType, bundle)
                SummaryDataTrackReporter.reportEventSummaryStatusDetail(5)
                return
            }
            // The fields are stored once no summary is running. Every later notification,
            // including the rejection paths below, therefore carries this request's type and params.
            service.summaryType = info.realNoteType
            service.pendingType = info.realNoteType
            service.retrySummaryParams = info
            // Invalid params fail the request with params_not_available, and the tracker receives
            // the params failure code.
            if (service.retrySummaryParams!=null && !service.retrySummaryParams!!.isValid()) {
                AppLog.warn(TAG, "startRetrySummary: show Overlay")
                val bundle = RetrySummaryStatusBuilder.toCommonBundle(service.retrySummaryParams)
                RetrySummaryStatusBuilder.errorWith(bundle, RETRY_NOT_AVAILABLE_PARAMS)
                service.notifyState(RETRY_STATUS_FAILED, service.summaryType, bundle)
                SummaryDataTrackReporter.reportEventSummaryStatus(RETRY_STATUS_FAILED_PARAMS)
                return
            }

            // When the manager shows an overlay, the request fails with overlay_not_available
            // instead of continuing.
            if (service.summaryManager.showOverlayIfNeeded()) {
                AppLog.warn(TAG, "startRetrySummary: show Overlay")
                val bundle = RetrySummaryStatusBuilder.toCommonBundle(service.retrySummaryParams)
                RetrySummaryStatusBuilder.errorWith(bundle, RETRY_NOT_AVAILABLE_OVERLAY)
                service.notifyState(RETRY_STATUS_FAILED, service.summaryType, bundle)
                SummaryDataTrackReporter.reportEventSummaryStatus(RETRY_STATUS_FAILED_OVERLAY)
                return
            }

            // If supported, the request continues to startRecordOrCheck. Otherwise the user-notice
            // activity opens with a PrivacyListener binder and from=5, and the flow resumes in
            // onRecordSummaryState once the notice reports back.
            if (service.summaryManager.isSupported) {
                service.startRecordOrCheck()
            } else {
                val bundle = Bundle()
                val listener = PrivacyListener(service)
                bundle.putBinder("binder", listener)
                bundle.putInt("from", 5)
                val intent = Intent("action.oplus.accessibilityassistant.record.usernotice")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage("com.coloros.accessibilityassistant")
                intent.putExtras(bundle)
                service.startActivity(intent)
                AppLog.warn(TAG, "startRecordSummary: show statement")
            }
        }

        override fun stopRetrySummary() {
            AppLog.debug(TAG, "stopRetrySummary")
            // Stopping saves whatever the manager has, the same action a client death triggers.
            service.summaryManager.saveSummary()
        }

        override fun unRegisterSummaryListener(listener: IRetrySummaryListener?) {
            AppLog.debug(TAG, "unRegisterRecordSummaryListener")
            if (listener != null) {
                service.removeCallBack(listener)
            }
            // stopProcess runs on every unregister, including with a null listener, and whether or
            // not other listeners remain.
            service.summaryManager.stopProcess()
        }
    }

    /**
     * Maps manager events to listener codes: result to FINISHED, end and stop to CANCEL, start to
     * START, and copy failure to FAILED with the copy error. Note registration, combination
     * failure and copy success map to their own codes. Each uses the stored summaryType.
     */
    private class SummaryCallbackImpl(service : RetrySummaryService) : SummaryCallback{
        private val service = service

        override fun onSummaryInterrupt(): Boolean {
            AppLog.info(TAG, "summaryInterrupt")
            // Always returns true whatever the manager's state.
            return true
        }

        override fun onSummaryResult(bundle: Bundle) {
            AppLog.info(TAG, "summaryResult $bundle")
            service.notifyState(RETRY_STATUS_FINISHED, service.summaryType, bundle)
        }

        override fun isCallDied(): Boolean? {
            try {
                // The return inside forEach leaves isCallDied itself, since forEach is inline.
                // Example: listeners [dead, alive] give false at the second. An empty list, or all
                // dead, gives true, and any exception also counts as died.
                service.listeners.forEach {
                    val isAlive = it.asBinder().isBinderAlive
                    AppLog.debug(TAG, "isCallDied:$isAlive")
                    if (isAlive) {
                        return false
                    }
                }
                AppLog.debug(TAG, "isCallDied end")
                return true
            } catch (e: Throwable) {
                AppLog.error(TAG, "isCallDied,fail")
                return true
            }
        }

        override fun onCopyMp3Fail(bundle: Bundle) {
            AppLog.info(TAG, "copyMp3FileFail $bundle")
            // errorWith writes the error into the manager's own bundle, which is then delivered as
            // it stands.
            RetrySummaryStatusBuilder.errorWith(bundle, RETRY_NOT_AVAILABLE_COPY_FILE)
            service.notifyState(RETRY_STATUS_FAILED, service.summaryType, bundle)
        }

        override fun onSummaryEnd(bundle: Bundle) {
            AppLog.info(TAG, "summaryEnd $bundle")
            service.notifyState(RETRY_STATUS_CANCEL, service.summaryType, bundle)
        }

        override fun onSummaryStart(bundle: Bundle) {
            AppLog.info(TAG, "summaryStart $bundle")
            service.notifyState(RETRY_STATUS_START, service.summaryType, bundle)
        }

        override fun onNoteRegisterSuccess(bundle: Bundle) {
            AppLog.info(TAG, "noteRegisterCallBackSuccess $bundle")
            service.notifyState(RETRY_NOTE_REGISTER_SUCCESS, service.summaryType, bundle)
        }

        override fun onSummaryStop(bundle: Bundle) {
            AppLog.info(TAG, "summaryStop $bundle")
            service.notifyState(RETRY_STATUS_CANCEL, service.summaryType, bundle)
        }

        override fun onSupportCombinationFail(bundle: Bundle) {
            AppLog.info(TAG, "supportCombinationFail $bundle")
            service.notifyState(RETRY_STATUS_FAILED_PERMISSION, service.summaryType, bundle)
        }

        override fun onCopyMp3Success(bundle: Bundle) {
            AppLog.info(TAG, "copyMp3FileSuccess $bundle")
            service.notifyState(RETRY_STATUS_COPY_FILE_SUCCESS, service.summaryType, bundle)
        }

    }

    private class PrivacyListener(service : RetrySummaryService): ISummaryPrivacyListener.Stub() {
        private val service = service

        override fun onRecordSummaryState(bundle: Bundle?) {
            // A null bundle from the notice activity is ignored, and no status is sent.
            if (bundle == null) {
                return
            }
            AppLog.debug(TAG, "startRecordSummary: onRecordSummaryState")
            // Support is checked again after the notice. If still unsupported, tracking runs on
            // the pool and the request fails with statement_not_available.
            if (service.summaryManager.isSupported) {
                service.startRecordOrCheck()
            } else {
                ThreadUtils.executeOnPool(0L, ShowPrivacyTrackTask)
                val bundle = RetrySummaryStatusBuilder.toCommonBundle(service.retrySummaryParams)
                RetrySummaryStatusBuilder.errorWith(bundle, RETRY_NOT_AVAILABLE_STATEMENT)
                service.notifyState(RETRY_STATUS_FAILED, service.summaryType, bundle)
            }
        }

    }

    private object ShowPrivacyTrackTask : Function0<Unit> {

        /**
         * Reports 7 only when summary-only mode is active but AIGC is not authorized. Every other
         * case reports 3.
         */
        override fun invoke() {
            if (!SettingUtils.isSummaryOnlyActive(0)) {
                SummaryDataTrackReporter.reportEventSummaryStatus(3)
                return
            }
            if (!SettingUtils.isAigcAuthorized()) {
                SummaryDataTrackReporter.reportEventSummaryStatus(7)
                return
            }
            SummaryDataTrackReporter.reportEventSummaryStatus(3)
        }

    }

    private class StatementRetryTask(service : RetrySummaryService): Function0<Unit>{
        private val service = service

        override fun invoke() {
            // Reads retrySummaryParams when the task runs, not when it was created.
            service.summaryManager.startSummary(service.retrySummaryParams)
        }

    }

    private class ShowPluginDialogTask(service : RetrySummaryService): Function0<Unit> {
        private val service = service

        override fun invoke() {
            // Shows the privacy guide. Consent goes to AgreeCallback, and errors go to
            // PluginErrorCallback.
            DownloadAiManager.checkPrivacyGuide(AgreeCallback(service),
                PluginErrorCallback(service))
        }

    }

    private class PluginErrorCallback(service : RetrySummaryService): Function1<String, Unit> {
        private val service = service

        override fun invoke(errorCode: String) {
            // Uses pendingType and the stored params, so the failure is attributed to the most
            // recent accepted request.
            val type = service.pendingType

            val bundle = RetrySummaryStatusBuilder.toCommonBundle(service.retrySummaryParams)
            RetrySummaryStatusBuilder.errorWith(bundle, errorCode);
            service.notifyState(RETRY_STATUS_FAILED, type, bundle)
        }

    }

    private class AgreeCallback(service : RetrySummaryService) : Function1<Boolean, Unit> {
        private val service = service

        override fun invoke(p1: Boolean) {
            // When the feature-disabled check is true, a device without on-device support goes
            // straight to the plugin dialog. A supported device waits for the plugin to be ready,
            // then shows the same dialog. Otherwise the flow continues to checkStatementAndStart.
            if (VersionUtils.isFeatureDisabled()) {
                if (!SubtitlePrefDb.isSupportedOnDevice()) {
                    service.showAiVoicePluginDialog()
                } else {
                    DownloadAiManager.runAfterPluginReady(PluginRecheckTask(service))
                }
            } else {
                service.checkStatementAndStart()
            }
        }

    }

    private class LaunchCallSummaryTask(service : RetrySummaryService) : Function0<Unit> {
        private val service = service

        override fun invoke() {
            // Runs on a pool thread and starts the activity from there.
            service.launchLanguageActivity()
        }

    }

    private class PluginRecheckTask(service: RetrySummaryService): Function0<Unit> {
        private val service = service

        override fun invoke() {
            // Deferred until DownloadAiManager reports the plugin ready.
            service.showAiVoicePluginDialog()
        }

    }

    private class LanguageSelectCallback(service : RetrySummaryService) : ILanguageSelectCallback.Stub() {
        private val service = service

        override fun callback(bundle: Bundle?) {
            AppLog.debug(TAG, "callback")
            // A missing bundle or key gives 0. For example, a null bundle fails the request with
            // language_cancel, and switch=1 continues to the mutex check.
            val switch = bundle?.getInt("switch", 0) ?: 0
            if (switch == 0) {
                val type = service.pendingType

                val bundle = RetrySummaryStatusBuilder.toCommonBundle(service.retrySummaryParams)
                RetrySummaryStatusBuilder.errorWith(bundle, RETRY_NOT_AVAILABLE_CANCEL)
                service.notifyState(RETRY_STATUS_FAILED, type, bundle)
            } else {
                service.checkStatement()
            }
        }

    }

    private class StateNotifyTask(status: Int, service: RetrySummaryService, type: Int, bundle: Bundle) : Function0<Unit> {
        /**
         * Captures the values at enqueue time, so later changes to summaryType do not alter a
         * queued notification.
         */
        private val status = status
        private val service = service
        private val type = type
        private val bundle = bundle

        override fun invoke() {
            AppLog.debug(TAG, "callBackState state:$status")
            // The try wraps each listener call. A listener that throws does not stop delivery to
            // the listeners after it, and the track log is still written.
            service.listeners.forEach {
                try {
                    it.onRetrySummaryState(status, type, bundle)
                } catch (e: Throwable) {
                    AppLog.error(TAG, "callBackState FAIL")
                }
            }
            // Written once per notification after all listeners, even when there are none.
            service.trackLog("state:$status")
        }

    }

    companion object {
        private const val TAG = "RetrySummaryService"

        /**
         * Status codes delivered to listeners through onRetrySummaryState. The numbers are not
         * contiguous.
         */
        private const val RETRY_STATUS_FAILED = 0
        private const val RETRY_STATUS_START = 1
        private const val RETRY_STATUS_UNFINISHED = 2
        private const val RETRY_STATUS_FINISHED = 5
        private const val RETRY_STATUS_CANCEL = 6
        private const val RETRY_STATUS_PROCESS = 7
        private const val RETRY_STATUS_FAILED_PERMISSION = 9
        private const val RETRY_STATUS_COPY_FILE_SUCCESS = 10
        private const val RETRY_NOTE_REGISTER_SUCCESS = 11

        // codes reported to the summary data tracker
        private const val RETRY_STATUS_FAILED_OVERLAY = 2
        /**
         * Shares the value 10 with RETRY_STATUS_COPY_FILE_SUCCESS, but one goes only to the
         * tracker and the other only to listeners.
         */
        private const val RETRY_STATUS_FAILED_PARAMS = 10

        /**
         * Error strings that errorWith places in a FAILED bundle so the client can tell which gate
         * rejected the request.
         */
        private const val RETRY_NOT_AVAILABLE_STATEMENT = "statement_not_available"
        private const val RETRY_NOT_AVAILABLE_PARAMS = "params_not_available"
        private const val RETRY_NOT_AVAILABLE_OVERLAY = "overlay_not_available"
        private const val RETRY_NOT_AVAILABLE_COPY_FILE = "copy_file_fail_not_available"
        private const val RETRY_NOT_AVAILABLE_CANCEL = "language_cancel"
    }

}
