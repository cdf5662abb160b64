/*
 * Exposes a bound service through which clients start a record summary and receive its progress as
 * numbered states. onBind hands out a pool binder whose queryBinder returns the record binder for
 * the code "record". Clients register IRecordSummaryListener objects there and call
 * startRecordSummary with a Bundle. That request passes a chain of gates before the holder's check
 * listener decides whether recordManager updates the summary: already running, overlay showing,
 * statement acceptance, subtitle readiness, model or cloud download, language choice and remaining
 * count. summaryType and summaryInfo are set by the accepted request and read by later
 * notifications, and notifyState fans each state out to the listeners on the worker pool.
 */
package com.coloros.accessibilityassistant

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.usernotice.PrivacyPolicyCompleteReceiver
import com.coloros.translate.engine.callsummary.CallSummaryUtil
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryHolder
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryInfo
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryManager
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.errorWith
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.putCurrSummaryBundle
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.recordSummaryCount
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.toCommonBundle
import com.coloros.accessibilityassistant.utils.AppLogger
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.FreezeUtil
import com.coloros.accessibilityassistant.utils.PackageUtil
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.widget.StatementDialog
import com.oplus.summary.ILanguageSelectCallback
import com.oplus.summary.IRecordSummaryListener
import com.oplus.summary.IRecordSummaryServiceBinder
import com.oplus.summary.ISummaryBinderPool
import com.oplus.summary.ISummaryBinderPoolCallback
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Per-request state (summaryType, summaryInfo) and the listener list are shared by binder threads
 * that call in and pool or main-thread tasks that call out. onDestroy releases the managers, the
 * receiver and the subtitle manager.
 */
@SuppressLint("WrongConstant")
class SummaryService : Service() {
    /**
     * A copy-on-write list lets notifyState and isCallDied iterate a snapshot on other threads
     * while binder calls add or remove entries.
     */
    private val listeners = CopyOnWriteArrayList<IRecordSummaryListener>()
    /**
     * Created on first use; onCreate initializes it and onDestroy releases it.
     */
    private val recordManager: RecordSummaryManager by lazy { RecordSummaryManager() }
    /**
     * Set only through ensureSubtitleManager and reused afterwards; onDestroy releases it for the
     * "cloud_call_summary" region and clears it.
     */
    private var subtitleManager: SubtitleManager? = null
    /**
     * Started only while a statement flow is waiting, and stopped either by its own complete
     * action or by onDestroy.
     */
    private val privacyReceiver: PrivacyPolicyCompleteReceiver by lazy {
        PrivacyPolicyCompleteReceiver()
    }

    /**
     * Stays 0, and summaryInfo stays null, until a request gets past the already-running check; a
     * request refused there leaves both unchanged.
     */
    private var summaryType: Int = 0
    private var summaryInfo: RecordSummaryInfo? = null

    /**
     * Built once, so every queryBinder("record") returns the same object, and its callback field
     * is shared by all clients.
     */
    private val binder: Binder by lazy {
        object : IRecordSummaryServiceBinder.Stub() {
            /**
             * Created by ensureCallback on the first registration and kept for the binder's life;
             * each later registration passes this same object to recordManager again.
             */
            private var callback: SummaryCallback? = null
            /**
             * Only logs; no state is changed and no listener is notified.
             */
            override fun stopRecordSummary() {
                AppLogger.d(TAG, "stopRecordSummary")
            }

            /**
             * Returns a new empty Bundle whether or not a summary is running.
             */
            override fun querySummaryStatus(): Bundle {
                return Bundle()
            }

            /**
             * A null listener is skipped, but the callback is still created if needed and
             * registered with recordManager again.
             */
            override fun registerRecordSummaryListener(listener: IRecordSummaryListener?) {
                AppLogger.d(TAG, "registerRecordSummaryListener")
                if (listener != null) {
                    addListener(listener)
                }
                ensureCallback()
                recordManager.registerCallback(callback)
            }

            /**
             * recordManager loses the callback only once the list is empty, so with two clients,
             * removing one keeps summary events flowing to the other.
             */
            override fun unRegisterRecordSummaryListener(listener: IRecordSummaryListener?) {
                AppLogger.d(TAG, "unRegisterRecordSummaryListener")
                if (listener != null) {
                    removeListener(listener)
                }
                if (listeners.isEmpty()) {
                    recordManager.unregisterCallback()
                }
            }

            override fun startRecordSummary(extra: Bundle?) {
                AppLogger.d(TAG, "startRecordSummary")
                if (extra == null) {
                    AppLogger.w(TAG, "startRecordSummary: extra is null")
                    return
                }
                // Counted before any gate, so every non-null request is reported as a start even
                // if a check below rejects it.
                SummaryDataTrackReporter.onStartRecordSummary()
                // Later notifications use these fields, so they are set only when no summary is
                // already running.
                val infoTmp = RecordSummaryInfo().apply { parseBundle(extra) }

                // 是否已经触发摘要操作
                if (RecordSummaryHolder.instance.isRunning) {
                    // The reply nests the new request's bundle inside the running summary's bundle
                    // and is sent as state 2 with the new request's type.
                    AppLogger.w(TAG, "startRecordSummary: is Running")
                    val currentSummary = RecordSummaryHolder.instance.currentInfo()
                    val bundle = currentSummary.toCommonBundle()
                    bundle.putCurrSummaryBundle(infoTmp.toCommonBundle())
                    notifyState(2, infoTmp.type, bundle)
                    SummaryDataTrackReporter.reportResult(5)
                    return
                }
                summaryType = infoTmp.type
                summaryInfo = infoTmp

                // 检查悬浮窗是否正在显示
                if (recordManager.isOverlayShowing) {
                    // Rejected with state 0 and result 2; the shared fields were already
                    // overwritten above, so later tracking uses this request's ids.
                    AppLogger.w(TAG, "startRecordSummary: show Overlay")
                    val bundle = summaryInfo.toCommonBundle()
                    bundle.errorWith("overlay_not_available")
                    notifyState(0, summaryType, bundle)
                    SummaryDataTrackReporter.reportResult(2)
                    return
                }

                // 检查本地 Statement 是否同意，如果没有同意则显示 Statement 流程
                if (!recordManager.isStatementAccepted) {
                    // 注册隐私政策广播监听
                    if (!privacyReceiver.isPolicyDone) {
                        // The action is attached only when the policy is not yet done; otherwise
                        // the statement screen still opens, but no action here reacts to its
                        // outcome.
                        privacyReceiver.setCompleteAction {
                            AppLogger.d(TAG, "startRecordSummary: OnCompleteListener")
                            // When the receiver fires, an accepted statement continues through
                            // checkAndStart; otherwise the listeners get state 0.
                            if (recordManager.isStatementAccepted) {
                                checkAndStart()
                            } else {
                                // The pool task only picks the tracking result code: 3 when mode 2
                                // is not allowed, then 7, 8 or 9 for the first missing permission,
                                // network or login, and otherwise 3. The state-0 notification
                                // below does not wait for it.
                                ThreadUtils.executeOnPool {
                                    if (!CallSummaryUtil.isModeAllowed(2)) {
                                        SummaryDataTrackReporter.reportResult(3)
                                        return@executeOnPool
                                    }
                                    if (!CallSummaryUtil.hasPermission()) {
                                        SummaryDataTrackReporter.reportResult(7)
                                        return@executeOnPool
                                    }
                                    if (!CallSummaryUtil.hasNetwork()) {
                                        SummaryDataTrackReporter.reportResult(8)
                                        return@executeOnPool
                                    }
                                    if (!CallSummaryUtil.isLoggedIn()) {
                                        SummaryDataTrackReporter.reportResult(9)
                                        return@executeOnPool
                                    }
                                    SummaryDataTrackReporter.reportResult(3)
                                }
                                val bundle = summaryInfo.toCommonBundle()
                                bundle.errorWith("statement_not_available")
                                notifyState(0, summaryType, bundle)
                            }
                            // Stops the receiver after the first outcome handled here.
                            privacyReceiver.stop(this@SummaryService)
                        }
                        privacyReceiver.start(this@SummaryService)
                    }
                    AppLogger.w(TAG, "startRecordSummary: show statement")
                    // Opens the user notice screen in a new, cleared task; this request ends here
                    // and resumes only through the receiver's action.
                    startActivity(
                        Intent("action.oplus.accessibilityassistant.record.usernotice")
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setPackage("com.coloros.accessibilityassistant")
                    )
                    return
                }
                checkAndStart()
            }

            /**
             * Reports recordManager.isAgreed, which is a separate flag from the
             * isStatementAccepted checked by the start flow.
             */
            override fun checkUserAgreement(): Boolean {
                return recordManager.isAgreed
            }

            override fun getApiVersion(): Int {
                return 1
            }

            private fun removeListener(listener: IRecordSummaryListener) {
                // Matched by asBinder() rather than by equals, so a different proxy object
                // wrapping the same binder is still found.
                val registered = listeners.firstOrNull { it.asBinder() == listener.asBinder() }
                if (registered != null) {
                    listeners.remove(registered)
                }
                AppLogger.d(TAG, "removeCallBack(), ${listeners.size}")
            }

            private fun addListener(listener: IRecordSummaryListener) {
                // Duplicates are detected with equals, so a listener object already in the list is
                // not added twice.
                if (!listeners.contains(listener)) {
                    listeners.add(listener)
                }
                AppLogger.d(TAG, "addCallBack(), ${listeners.size}")
            }

            /**
             * Does nothing after the first call.
             */
            private fun ensureCallback() {
                if (callback != null) return
                // Maps each event to a listener state: start 1, count 3, note copy success 4,
                // result 5, end and stop both 6, note copied 8.
                callback = object : SummaryCallback {
                    // Always answers true in this implementation.
                    override fun isInterrupted(): Boolean {
                        AppLogger.i(TAG, "summaryInterrupt")
                        return true
                    }

                    override fun onSummaryResult(extra: Bundle) {
                        AppLogger.i(TAG, "summaryResult")
                        notifyState(5, summaryType, extra)
                    }

                    // Returns false as soon as any listener's binder is alive. With no listeners,
                    // with all of them dead, or after an exception while iterating, it returns
                    // true. Example: one dead and one live client give false.
                    override fun isCallDied(): Boolean {
                        runCatching {
                            listeners.forEach {
                                val alive = it.asBinder().isBinderAlive
                                AppLogger.d(TAG, "isCallDied:$alive")
                                // 任意一个使用者isCallDied == false，则认为当前接口还有其他使用者在
                                if (alive) return false
                            }
                            AppLogger.d(TAG, "isCallDied end")
                        }.onFailure {
                            AppLogger.e(TAG, "isCallDied,fail")
                            return true
                        }
                        return true
                    }

                    override fun onSummaryCount(extra: Bundle) {
                        AppLogger.i(TAG, "summaryCount")
                        notifyState(3, summaryType, extra)
                    }

                    override fun onSummaryEnd(extra: Bundle) {
                        AppLogger.i(TAG, "summaryEnd")
                        notifyState(6, summaryType, extra)
                    }

                    override fun onSummaryStart(extra: Bundle) {
                        AppLogger.i(TAG, "summaryStart")
                        notifyState(1, summaryType, extra)

                    }

                    override fun onNoteCopySuccess(extra: Bundle) {
                        AppLogger.i(TAG, "summaryNoteCopySuccess")
                        notifyState(4, summaryType, extra)
                    }

                    override fun onNoteCopied(extra: Bundle) {
                        AppLogger.i(TAG, "summaryNoteCopySuccess")
                        notifyState(8, summaryType, extra)
                    }

                    override fun onSummaryStop(extra: Bundle) {
                        AppLogger.i(TAG, "summaryStop")
                        notifyState(6, summaryType, extra)
                    }
                }
            }
        }
    }

    /**
     * Copy of the resources configuration taken in onCreate; configuration changes are passed on
     * to recordManager.
     */
    private var configuration = Configuration()

    private fun notifyState(
        state: Int, type: Int, bundle: Bundle
    ) {
        // Every notification is posted to the worker pool. Because runCatching
        // wraps each listener call, an exception from one listener does not skip the others. The
        // track report still runs.
        ThreadUtils.executeOnPool {
            AppLogger.d(TAG, "callBackState state:$state")
            listeners.forEach {
                runCatching {
                    it.onRecordSummaryState(state, type, bundle)
                }.onFailure {
                    AppLogger.e(TAG, "callBackState FAIL")
                }
            }
            // reportTrack reads summaryInfo when this task runs, not when the state was queued, so
            // a newer accepted request's ids can appear here.
            reportTrack("state:$state")
        }
    }

    /**
     * Each bind returns a new pool stub, but all of them hand out the same record binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        AppLogger.d(TAG, "onBind()")
        return object : ISummaryBinderPool.Stub() {
            override fun queryBinder(
                callerType: String?,
                binderCode: String?,
                callback: ISummaryBinderPoolCallback?
            ): IBinder? {
                AppLogger.d(TAG, "onBind: binderCode = $binderCode")
                // Only the code "record" is served; any other code, including null, yields null.
                // The death link on the client's callback only logs and does not touch listeners.
                if ("record" == binderCode) {
                    callback?.asBinder()?.linkToDeath({
                        AppLogger.d(TAG, "onBind: queryBinder-binderDied")
                    }, 0)
                    return binder
                }
                return null
            }
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        AppLogger.d(TAG, "onUnbind()")
        return super.onUnbind(intent)
    }

    /**
     * Initializes recordManager before any binder call can reach it, and copies the current
     * configuration.
     */
    override fun onCreate() {
        super.onCreate()
        AppLogger.d(TAG, "onCreate()")
        recordManager.initialize()
        configuration.setTo(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recordManager.onConfigChanged(newConfig)
    }

    /**
     * Teardown runs in this order: receiver, listeners, recordManager, holder and subtitle
     * manager. The alive hold is released only when isFeatureDisabled is true, and the context
     * attached in addOverlayView is detached last.
     */
    override fun onDestroy() {
        AppLogger.d(TAG, "onDestroy()")
        privacyReceiver.stop(this)
        listeners.clear()
        recordManager.release()
        RecordSummaryHolder.instance.release()
        subtitleManager?.release("cloud_call_summary")
        subtitleManager = null
        if (VersionUtils.isFeatureDisabled()) {
            FreezeUtil.releaseAlive()
        }
        (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.detachContext()
        super.onDestroy()
    }


    /// 进入悬浮弹窗流程
    private fun startOverlayFlow(service: SummaryService) {
        // Once the overlay context is attached, this requests the "aigc_call_summary" download.
        // When it is ready, a feature that is not disabled goes to checkStatementAndStart. A
        // disabled feature on an unsupported device goes to the cloud download, and on a supported
        // device it first waits for the subtitle manager's onReady. A download error becomes state
        // 0 carrying the returned code.
        service.addOverlayView(AccessibilityApplication.getAppContext()) {
            service.ensureSubtitleManager().requestAigcDownload(regionType = "aigc_call_summary", onReady = {
                if (!VersionUtils.isFeatureDisabled()) {
                    service.checkStatementAndStart()
                } else if (!SubtitlePrefDb.isSupportedOnDevice()) {
                    service.registerCloudSummary()
                } else {
                    service.ensureSubtitleManager()?.onReady {
                        service.registerCloudSummary()
                    }
                }
            }, onError = { code ->
                val bundle = service.summaryInfo.toCommonBundle()
                bundle.errorWith(code)
                service.notifyState(0, service.summaryType, bundle)
            })
        }
    }

    /**
     * Asks for the "cloud_call_summary" download with its description string; when ready it
     * continues to the statement check, and an error reports state 0 with the code.
     */
    private fun registerCloudSummary() {
        ensureSubtitleManager().requestCloudDownload(
            regionType = "cloud_call_summary",
            desc = R.string.ai_cloud_download_desc,
            onReady = {
                checkStatementAndStart()
            },
            onError = { code ->
                val bundle = summaryInfo.toCommonBundle()
                bundle.errorWith(code)
                notifyState(0, summaryType, bundle)
            }
        )
    }

    /**
     * Creates the manager on first use and caches it, so every caller shares one instance until
     * onDestroy.
     */
    private fun ensureSubtitleManager(): SubtitleManager {
        var manager = subtitleManager
        if (manager == null) {
            manager = SubtitleManager()
            subtitleManager = manager
        }
        return manager
    }

    /// 检查 Statement 是否同意并进入主流程
    private fun checkStatementAndStart() {
        // The download paths end here; an unaccepted statement ends with state 0
        // "statement_not_available" instead of the count check.
        if (recordManager.isStatementAccepted) {
            startRecordSummary()
        } else {
            val bundle = summaryInfo.toCommonBundle()
            bundle.errorWith("statement_not_available")
            notifyState(0, summaryType, bundle)
        }
    }

    /**
     * When subtitles are ready, a disabled feature on a supported device goes through the language
     * picker, and any other case goes straight to the count check. When they are not ready, a
     * restricted package state without "com.oplus.aiunit" shows a message and returns without
     * sending any state to listeners. Otherwise the overlay flow runs from the pool.
     */
    private fun checkAndStart() {
        val subtitleManager = ensureSubtitleManager()
        if (subtitleManager.isSubtitleReady()) {
            // 字幕转写已准备 → 检查云端模式
            if (VersionUtils.isFeatureDisabled() && SubtitlePrefDb.isSupportedOnDevice()) {
                postExportLanguage()
            } else {
                startRecordSummary()
            }
        } else {
            if (PackageUtil.isRestricted(AccessibilityApplication.getAppContext())) {
                if (!PackageUtil.hasPackage(AccessibilityApplication.getAppContext(), "com.oplus.aiunit")) {
                    ViewAnimUtils.showMessageByIdWithDuration(R.string.function_not_available_in_current_mode, R.drawable.global_logo)
                    return
                }
            }
            ThreadUtils.executeOnPool {
                startOverlayFlow(this)
            }
        }
    }

    private fun startRecordSummary() {
        // The bundle is built once with the count and reused for both outcomes. A count of 0 or
        // below adds an error and ends with state 0 and result 4.
        val count = CallSummaryUtil.getSummaryCount()
        val bundle = RecordSummaryStatusBuilder.getRecordStatusCommonData(summaryInfo)
            .recordSummaryCount(count)
        if (count <= 0) {
            AppLogger.w(TAG, "startRecordSummary: count <= 0")
            bundle.errorWith("count_not_available")
            notifyState(0, summaryType, bundle)
            SummaryDataTrackReporter.reportResult(4)
            return
        }
        // State 3 carries the count bundle before the user's decision is known.
        notifyState(3, summaryType, bundle)
        // The decision arrives later through the holder's check listener. Agreeing sends state 7
        // and, after the overlay delay, updates the summary; declining sends state 6 and result 6.
        RecordSummaryHolder.instance.setCheckListener(object : StatementDialog.OnCheckResultListener {
            override fun onCheckResult(isAgree: Boolean) {
                AppLogger.w(TAG, "doCheckResult: isAgree = $isAgree")
                if (isAgree) {
                    notifyState(7, summaryType, summaryInfo.toCommonBundle())
                    ThreadUtils.executeOnPool {
                        addOverlayView(AccessibilityApplication.getAppContext()) {
                            recordManager.updateSummary(summaryInfo)
                        }
                    }
                } else {
                    notifyState(6, summaryType, summaryInfo.toCommonBundle())
                    SummaryDataTrackReporter.reportResult(6)
                }
            }
        })
    }

    /**
     * Launches the language screen from the pool rather than on the caller's thread.
     */
    private fun postExportLanguage() {
        ThreadUtils.executeOnPool {
            exportLanguage(this)
        }
    }


    /**
     * Posts the work to the main thread after 100 ms and attaches the application context before
     * callBack. runCatching covers only the posting: if posting throws, callBack runs at once on
     * the calling thread without the attach. Exceptions inside the delayed block are not caught
     * here.
     */
    private fun addOverlayView(context: Context, callBack: () -> Unit) {
        runCatching {
            AppLogger.d(TAG, "grantSlideBarType addView")
            ThreadUtils.postToMainDelayed(100L) {
                AppLogger.i(TAG, "grantSlideBarType addView ")
                (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)
                    ?.attachContext(applicationContext)
                callBack()
            }
        }.onFailure {
            AppLogger.e(TAG, "grantSlideBarType onFailure error")
            callBack()
        }
    }

    /**
     * Missing info sends empty ids. The label joins TAG and the state, for example "SummaryService
     * state:3".
     */
    private fun reportTrack(state: String) {
        val callId = summaryInfo?.callId ?: ""
        val mediaId = summaryInfo?.mediaId ?: ""
        SummaryDataTrackReporter.reportWithIds(
            "0",
            callId,
            mediaId,
            "",
            "$TAG $state"
        )
    }

    /**
     * Hands the language activity a callback binder under the extra "binder". In its reply,
     * "switch" equal to 0, an absent key or a null bundle sends state 0 "language_cancel"; any
     * other value runs the count check.
     */
    private fun exportLanguage(service: SummaryService) {
        val callback = object : ILanguageSelectCallback.Stub() {
            override fun callback(bundle: Bundle?) {
                AppLogger.d(TAG, "callback")
                val isSwitch = bundle?.getInt("switch", 0) ?: 0
                if (isSwitch == 0) {
                    val errorBundle = service.summaryInfo.toCommonBundle()
                    errorBundle.errorWith("language_cancel")
                    service.notifyState(0, service.summaryType, errorBundle)
                } else {
                    service.startRecordSummary()
                }
            }
        }
        val bundle = Bundle().apply {
            putBinder("binder", callback)
        }
        val intent = Intent("com.coloros.accessibilityassistant.EXPORT_LANGUAGE").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION)
            this.`package` = "com.coloros.accessibilityassistant"
            putExtras(bundle)
        }
        service.startActivity(intent)
    }

    /**
     * Events delivered to the object that the binder registers with recordManager;
     * ensureCallback's implementation turns each one into a listener state.
     */
    interface SummaryCallback {
        fun onSummaryStart(extra: Bundle) // 开始执行
        fun onSummaryCount(extra: Bundle)
        fun onSummaryStop(extra: Bundle)
        fun onSummaryEnd(extra: Bundle)
        fun onNoteCopySuccess(extra: Bundle) // 复制笔记成功
        fun onNoteCopied(extra: Bundle)// 复制笔记成功
        fun onSummaryResult(extra: Bundle)
        /**
         * The return type is nullable, though the implementation in this service always returns a
         * value.
         */
        fun isCallDied(): Boolean? // 使用者销毁中
        fun isInterrupted(): Boolean
    }

    companion object {
        private const val TAG = "SummaryService"
    }
}
