/*
 * Runs the lifecycle of kits shown in a floating panel for SDK callers. A start request passes
 * through rate, special-mode, voice-switch, network and summary-conflict checks, then an optional
 * privacy/download/login activity, a login check and a keyboard wait; after that createKitInner
 * creates the kit and the panel shows it as a fragment or a view. This singleton holds the shared
 * state: kitApplicationMap (kit instances by name), kitState (last ComponentState value per kit),
 * kitViewStack (views in display order) and pendingKitPanelInfo (the package and kit the panel
 * serves). Lifecycle changes are mirrored into kitState and reported to the caller through
 * BusinessBinderManager. initKitApp must run before anything that needs windowController, and
 * recycleKitApp tears all of this state down.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.Toast
import business.BusinessBinderSet
import business.BusinessServiceLocator
import app.check.DataCheckResult
import com.coloros.accessibilityassistant.aikit.common.base.ActivityStack
import com.coloros.accessibilityassistant.aikit.common.base.net.NetworkMonitor
import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar
import com.coloros.accessibilityassistant.aikit.common.utils.ActivityStarter
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PhoneStatusWatcher
import com.coloros.accessibilityassistant.aikit.common.utils.PreferenceUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ScreenUtils
import com.coloros.accessibilityassistant.aikit.common.utils.DeviceModeChecker
import com.coloros.accessibilityassistant.aikit.runtime.R
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitApplication
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitEventListener
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.FlexibleMaskLayerUtils
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.WindowController
import com.oplus.accessibilityassistant.aikit.runtime.listener.AppFloatingObserver
import com.oplus.accessibilityassistant.aikit.runtime.listener.AppSwitchObserver
import com.oplus.accessibilityassistant.aikit.runtime.listener.KitPanelPageStateListener
import com.oplus.view.inputmethod.OplusInputMethodManager
import java.util.Stack
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kitscene.IKit
import kitscene.KitSceneRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import router.RouterServiceLocator

object KitRunningTimeManager {
    /**
     * Delay used by finishSelf when animated is false; the 100 ms constant below is used when
     * animated is true.
     */
    private const val KIT_ERROR_FINISH_DELAY = 1200L
    private const val KIT_NORMAL_FINISH_DELAY = 100L
    /**
     * Gap between stopPanel and the deferred create step in stopPanelAndDelayStart, so the step
     * runs 400 ms after the panel was told to close.
     */
    private const val QUERY_PANEL_STATE_DELAY = 400L
    /**
     * Wait used by startKitLauncherAfterDismissKeyBoard when the keyboard is still visible.
     */
    private const val DELAY_500 = 500L
    private const val TAG = "KitRunningTimeManager"
    /**
     * Preference key read by startKit with a default of true, so a missing value counts as
     * enabled.
     */
    private const val ENABLE_SMART_VOICE_SWITCH_STATUS = "enable_smart_voice_switch_status"
    private const val DOWNLOAD_MODEL_CANCEL = "download_aiunit_cancel"
    /**
     * Key passed to isDoubleCheckFail so that repeated start taps can be rejected.
     */
    private const val METHOD_ON_CLICK_SUMMARY_BTN = "onClickSummaryBtn"

    /**
     * Kit instances keyed by kit (scene) name. destroyKit drops entries through
     * removeKitApplication, and recycleKitApp clears all of them.
     */
    internal val kitApplicationMap: ConcurrentHashMap<String, KitApplication> = ConcurrentHashMap()
    /**
     * Last ComponentState value per kit name, written by onKitStateChange and by direct writes in
     * pushViewStack and backKitView. Readers treat a missing key as "no state".
     */
    private val kitState = ConcurrentHashMap<String, Int>()
    /**
     * Views in display order, with the top being the current kit; each view's kitViewTag holds its
     * kit name. Stack methods are synchronized individually, and backgroundKit also locks the
     * stack for its check-then-peek.
     */
    internal val kitViewStack = Stack<BaseKitView>()

    @SuppressLint("StaticFieldLeak")
    internal var windowController: WindowController? = null
    /**
     * Created lazily by getMutexDialog and released by closeKitView. checkInterceptKit treats a
     * showing dialog as a hard block.
     */
    internal var mutexDialog: MutexDialogForPanel? = null
    /**
     * At most one pending start; startJob cancels the previous job before launching a new one.
     */
    private var startKitJob: Job? = null
    /**
     * Package, kit, task and callback time of the panel's current owner. destroyKit, stopKit,
     * unRegisterCallback and finishSelf compare against it to ignore other callers.
     */
    internal var pendingKitPanelInfo: KitPanelInfo? by KitPanelDelegate()
    /**
     * Set to true when a privacy response arrives and to false on recycle.
     */
    internal val downLoadStartKitJob = AtomicBoolean(true)
    private val mPhoneStatusWatcher = PhoneStatusWatcher()
    /**
     * Read through isKitOnStop. Together with the fluid-window checks, it decides whether an open
     * summary counts as backgrounded.
     */
    private val summaryPanelOnStopFlag = AtomicBoolean(false)
    /**
     * Read by getIsExitSummaryWithoutSave. checkInterceptKit sets it to true when a summary is
     * still in its floating window, and to false after it saved one.
     */
    private val exitSummaryWithoutSaveFlag = AtomicBoolean(false)
    private val voiceSummaryGeneratingWhenStopPanelFlag = AtomicBoolean(false)
    /**
     * Guard that lets only one destroyKit run at a time; it is cleared on each exit path of
     * destroyKit.
     */
    internal val isDestroyingKit = AtomicBoolean(false)
    /**
     * Built on first access from PanelEventListenerProvider and reused afterwards.
     */
    internal val panelEventListener: KitEventListener by lazy(PanelEventListenerProvider)

    /**
     * Installed on windowController by initKitApp and removed in recycleKitApp; it reacts to the
     * panel page going to the background.
     */
    private val kitPanelPageStateListener = object : KitPanelPageStateListener {
        override fun onPanelPause() {
            LogUtils.i(TAG, "onPanelPause")
            // 不支持后台运行的能力在面板转后台时退出面板
            kitApplicationMap.forEach { (kitName: String, kitApp: KitApplication) ->
                if (!kitApp.isSupportRunBackground(kitName)) {
                    // Closes the panel as if back were pressed. onPause below is still delivered
                    // to every kit, including the kit that caused the close.
                    windowController?.onBackClick()
                }
                kitApp.onPause()
            }
        }

        override fun onPanelResume() {
            LogUtils.i(TAG, "onPanelResume")
        }
    }

    /**
     * 功能说明：showToast
     *
     * @param context      context
     * @param messageResId messageResId
     */
    internal fun showToast(context: Context, messageResId: Int) {
        // Resolves the resource, then delegates to the String overload so the toast is always
        // posted on the main scope.
        val message = context.resources.getString(messageResId)
        showToast(context, message)
    }

    /**
     * 功能说明：showToast
     *
     * @param context context
     * @param message message
     */
    private fun showToast(context: Context, message: String) {
        // Posted to mainScope because callers such as checkPhoneSpecialMode may run from a
        // background coroutine.
        ContextProvider.mainScope.launch {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Suspends for as long as the visibility flow is collected, which is why initKitApp launches
     * it in its own coroutine. If windowController is null, it returns at once and observes
     * nothing.
     */
    private suspend fun addKitPanelStateObserver() {
        LogUtils.i(TAG, "addKitPanelStateObserver...")
        // With collectLatest, a newer visibility value replaces the handling of an older one, so
        // visible=true ends in foregroundKit (STOPPED→STARTED) and false in backgroundKit
        // (STARTED→STOPPED).
        windowController?.getKitViewVisibleState()?.collectLatest { visible ->
            if (visible) {
                foregroundKit()
            } else {
                backgroundKit()
            }
        }
    }

    /**
     * 功能说明：检测是否需要拦截
     *
     * @param context            context
     * @param newSceneName       新的场景名
     * @param needStopPanel      是否需要停止面板
     * @param doCreateKitProcess 执行创建任务
     */
    internal fun checkInterceptKit(
        context: Context,
        newSceneName: String,
        needStopPanel: Boolean,
        doCreateKitProcess: (() -> Unit)?,
    ): Boolean {
        // 是否已经在处理
        val oldSceneName = pendingKitPanelInfo?.kitName
        // A return of true means the caller must not create the kit itself, because the work was
        // either deferred through doCreateKitProcess or blocked. False is returned only when the
        // binder set or the summary object is missing.
        LogUtils.d(TAG, "checkInterceptKit, newSceneName: $newSceneName, oldSceneName: $oldSceneName")
        // The same scene is already the panel's kit, so the panel is closed and creation reruns
        // 400 ms later through stopPanelAndDelayStart.
        if (newSceneName == pendingKitPanelInfo?.kitName) {
            stopPanelAndDelayStart(doCreateKitProcess)
            return true
        }

        // 有正在操作的摘要阻塞，终止创建
        if (mutexDialog?.alertDialog?.isShowing == true) {
            LogUtils.d(TAG, "checkInterceptKit, mutexDialog is showing")
            return true
        }

        // 通话摘要、全局摘要是否被操作过
        val binderSet = BusinessServiceLocator.getInstance().getBinderSet() as BusinessBinderSet? ?: return false
        val summary = binderSet.getWriterOrArticleSummary() ?: return false

        logMutexDialogState(binderSet, summary)

        // A writer or article summary exists while the panel is stopped, so the panel is closed
        // and the request replays after the delay.
        if (binderSet.isWriterOrArticleSummaryExist(summary) && isKitOnStop()) {
            stopPanelAndDelayStart(doCreateKitProcess)
            return true
        }

        // 通话摘要全局摘要
        // 在后台
        if (binderSet.isCallSummaryOpen() && isCallSummaryPanelBackground()) {
            // 关闭并保存摘要
            binderSet.closeCallSummaryAndSave()
            // 不需要弹框
            setIsExitSummaryWithoutSave(false)
            LogUtils.d(TAG, "checkSummaryCallOpen close and save")
            stopPanelAndDelayStart(doCreateKitProcess)
            return true
        }
        // Same handling as the call summary above, applied to the global summary.
        if (binderSet.isGlobalSummaryOpen() && isGlobalSummaryPanelBackground()) {
            // 关闭并保存摘要
            binderSet.closeGlobalSummaryAndSave()
            // 不需要弹框
            setIsExitSummaryWithoutSave(false)
            LogUtils.d(TAG, "checkGlobalSummaryOpen close and save")
            stopPanelAndDelayStart(doCreateKitProcess)
            return true
        }
        // 在浮窗
        if ((binderSet.isCallSummaryOpen() && !isCallSummaryPanelBackground())
            || (binderSet.isGlobalSummaryOpen() && !isGlobalSummaryPanelBackground())
        ) {
            setIsExitSummaryWithoutSave(true)
            LogUtils.d(TAG, "close and not save")
        }

        // 显示面板阻塞
        if (needStopPanel) {
            ContextProvider.mainScope.launch {
                // The dialog must be shown on the main scope. Its confirm action closes the panel
                // and replays the request 400 ms later.
                getMutexDialog().showDialog(newSceneName, binderSet, summary) {
                    stopPanelAndDelayStart(doCreateKitProcess)
                }
            }
        }
        return true
    }

    /**
     * Starts the kit at once for a logged-in user. Otherwise it asks the router to run its login
     * check, starting the kit in the success callback and doing nothing on failure. With no
     * router, nothing happens.
     */
    private fun checkLoginAndRun(
        context: Context,
        scope: CoroutineScope,
        callPackage: String,
        kitName: String,
        bundle: Bundle?,
    ) {
        RouterServiceLocator.getInstance().getRouter()?.takeIf { it.isLoggedIn() }?.apply {
            startKitLauncherAfterDismissKeyBoard(
                context, scope, callPackage, kitName, bundle
            )
            // apply is inline, so this return leaves checkLoginAndRun and skips the login check
            // below.
            return
        }
        RouterServiceLocator.getInstance().getRouter()?.apply {
            checkLogin(
                { startKitLauncherAfterDismissKeyBoard(context, scope, callPackage, kitName, bundle) },
                {})
        }
    }

    /**
     * 功能描述：check 网络状况
     *
     * @param sceneName sceneName
     * @return 结果
     */
    private fun checkNetState(sceneName: String): Boolean {
        // An unknown scene yields a null kit, which is treated as online-only.
        val kit: IKit? = KitSceneRegistry.getKitByScene(sceneName)
        val isSupportOffline = kit?.isSupportOffline() ?: false
        val isNewConnected = NetworkMonitor.refreshConnectStatus()
        LogUtils.d(TAG, "checkNetState  isSupportOffline:$isSupportOffline  isNewConnected:$isNewConnected")
        // Example: a kit that supports offline use passes even with no connection. An online-only
        // kit passes only when refreshConnectStatus reports a connection.
        return isSupportOffline || isNewConnected
    }

    /**
     * 功能说明： 校验是否特殊模式
     *
     * @param context    context
     * @param needToast  needToast
     */
    private fun checkPhoneSpecialMode(context: Context, needToast: Boolean): Boolean {
        LogUtils.w(TAG, "checkPhoneSpecialMode")
        val settingUtils = DeviceModeChecker
        // Checked in list order and the first active mode wins. With both power-save and child
        // mode on, only the power-save message is shown.
        val modeChecks = listOf(
            Triple(
                settingUtils::isPowerSaveMode,
                R.string.tip_function_unavailable_super_power,
                "isPowerSaveMode"
            ),
            Triple(
                settingUtils::isChildMode,
                R.string.tip_function_unavailable_children_mode,
                "isChildMode"
            ),
            Triple(
                settingUtils::isBreathModeState,
                R.string.tip_function_unavailable_zen_mode,
                "isBreathModeState"
            )
        )
        for ((modeCheck, message, modeName) in modeChecks) {
            if (modeCheck(context)) {
                if (needToast) {
                    // Only startKit asks for the toast; createKit checks silently.
                    showToast(context, context.getString(message))
                }
                LogUtils.w(TAG, "checkPhoneSpecialMode, $modeName")
                return true
            }
        }
        return false
    }

    private fun clearCallback() {
        // Destroys every kit of the panel's package. The binder callback is removed only if its
        // register time matches the one recorded in the pending info, so a callback the package
        // registered later is kept.
        pendingKitPanelInfo?.run {
            destroyPackageAllKit(packageName)
            // 只移除当前面板注册的callback
            if (BusinessBinderManager.getBinderCallback(packageName)
                    ?.callBackRegisterTime == callbackRegisterTime
            ) {
                BusinessBinderManager.removeBinderCallback(packageName)
            }
        }
    }

    private fun destroyPackageAllKit(packageName: String) {
        // refreshTime is the age key that tryForceStopBinder sorts on, so touching it here marks
        // the package as recently used.
        BusinessBinderManager.getBinderCallback(packageName)?.apply {
            refreshTime = System.currentTimeMillis()
            // Only kit names in the callback's set that still have an instance in
            // kitApplicationMap receive onDestroy.
            kitNameSet?.forEach {
                kitApplicationMap[it]?.onDestroy()
            }
        }
    }

    /**
     * Lazily creates the single dialog. There is no locking; the only caller shown runs on the
     * main scope.
     */
    private fun getMutexDialog(): MutexDialogForPanel {
        if (mutexDialog == null) {
            mutexDialog = MutexDialogForPanel()
        }
        return mutexDialog!!
    }

    internal fun handleDataSourceCheckFailure(
        result: DataCheckResult,
        context: Context,
        kitName: String,
        callPackage: String,
    ): Boolean {
        // Code 1 is the only failure handled here. Any other code returns false and the caller
        // continues.
        if (result.code == 1) {
            LogUtils.w(TAG, "handleDataSourceCheckFailure, DataCheckResult=$result")
            if (result.msg.isNotEmpty()) {
                showToast(context, result.msg)
            }
            // 强制回调SDK状态，避免业务方无感知
            onKitStateChange(kitName, ComponentState.DESTROYED.value, callPackage)
            return true
        }
        return false
    }

    private fun handleDownloadFlow(
        context: Context, callPackage: String, newSceneName: String, kitArgs: Bundle?,
    ) {
        // With no router, the download cannot run, and the request ends as DESTROYED.
        val ui = RouterServiceLocator.getInstance().getRouter()
        if (ui == null) {
            LogUtils.e(TAG, "handleDownloadFlow: UI interface is null")
            onKitStateChange(newSceneName, ComponentState.DESTROYED.value, callPackage)
            return
        }
        // The first lambda handles success: it starts the kit and marks the download handled. The
        // second handles failure and reports DESTROYED to the caller.
        ui.downloadAiUnit(
            {
                startJob(context, callPackage, newSceneName, kitArgs)
                ui.markDownloadHandled()
            },
            { onKitStateChange(newSceneName, ComponentState.DESTROYED.value, callPackage) })
    }

    /**
     * 功能说明：处理隐私协议回话
     *
     * @param context       context
     * @param callPackage   callPackage
     * @param newSceneName  newSceneName
     * @param kitArgs       参数
     * @param responseArgs  返回参数
     */
    internal fun handlePrivacyPolicyResponse(
        context: Context,
        callPackage: String,
        newSceneName: String,
        kitArgs: Bundle?,
        responseArgs: Bundle?,
    ) {
        // The recording-state and login values are read here only for the log line. The branch
        // below depends only on isFinished and downloadSuccess.
        val ui = RouterServiceLocator.getInstance().getRouter()
        val onRecordSummaryState = ui?.isOnRecordSummaryState() ?: false
        val downloadSuccess: Boolean = ui?.isDownloadSuccess() ?: false
        val checkLoginIn = ui?.isLoggedIn() ?: false
        // A missing response bundle or missing key counts as not finished.
        val isFinished = responseArgs?.getBoolean("isFinished") ?: false
        downLoadStartKitJob.set(true)
        LogUtils.i(
            TAG,
            "handlePrivacyPolicyResponse, onRecordSummaryState = $onRecordSummaryState, " +
                    "downloadSuccess = $downloadSuccess, checkLoginIn = $checkLoginIn, " + "isFinished = $isFinished"
        )
        // Outcomes: finished and downloaded starts the kit; finished but not downloaded runs the
        // download flow first; unfinished reports DESTROYED.
        if (isFinished) {
            if (downloadSuccess) {
                LogUtils.d(TAG, "handlePrivacyPolicyResponse: downloadSuccess")
                startJob(context, callPackage, newSceneName, kitArgs)
                ui?.markDownloadHandled()
            } else {
                handleDownloadFlow(context, callPackage, newSceneName, kitArgs)
            }
        } else {
            LogUtils.d(TAG, "handlePrivacyPolicyResponse: isFinished is false")
            onKitStateChange(newSceneName, ComponentState.DESTROYED.value, callPackage)
        }
    }

    /**
     * 功能说明：超级省电、儿童模式、呼吸模式开启时退出面板
     *
     * @param action action
     */
    internal fun handleSuperPowerSaveMode(action: String) {
        LogUtils.d(TAG, "handleSuperPowerSaveMode: $action")
        // Any of these three broadcast actions from the phone status watcher closes the panel and
        // destroys its current kit. Other actions are only logged.
        when (action) {
            "super_powersave_mode_state", "children_mode_on", "op_breath_mode_status" -> stopPanel()
            else -> LogUtils.d(TAG, "handleSuperPowerSaveMode else")
        }
    }

    /**
     * 功能描述: 通话摘要面板是否退到后台
     *
     * @return true/false
     */
    private fun isCallSummaryPanelBackground(): Boolean {
        // A summary counts as backgrounded when its fluid window is closed and the panel-stop flag
        // is set. A missing binder set counts as not backgrounded.
        val binderSet = BusinessServiceLocator.getInstance().getBinderSet() as BusinessBinderSet?
        binderSet ?: return false
        return !binderSet.isCallSummaryFluidOpen() && isKitOnStop()
    }

    /**
     * 功能描述: 全局摘要面板是否退到后台
     *
     * @return true/false
     */
    private fun isGlobalSummaryPanelBackground(): Boolean {
        val binderSet = BusinessServiceLocator.getInstance().getBinderSet() as BusinessBinderSet?
        binderSet ?: return false
        return !binderSet.isGlobalSummaryFluidOpen() && isKitOnStop()
    }

    /**
     * 功能说明：通过View的方式实现
     *
     * @param kitApp      kitApp
     * @param context     context
     * @param kitName     kitName
     * @param callPackage callPackage
     * @param kitArgs     kitArgs
     */
    fun launchWithKitView(
        kitApp: KitApplication, context: Context, kitName: String, callPackage: String, kitArgs: Bundle?,
    ) {
        // When the kit provides no view, nothing is shown and no state is reported.
        val kitView: BaseKitView = kitApp.getLauncherView(context, kitName) ?: run {
            LogUtils.w(TAG, "launchWithKitView, kitView is null")
            return
        }
        LogUtils.d(TAG, "start kit with kitView, kitName=$kitName")
        // If a kit is already ready, visible and attached, a toast is shown instead of replacing
        // it.
        if (isKitOnForeground()) {
            LogUtils.w(TAG, "had kit shown in container, skip!!!")
            showKitIsRunningToast(context)
            return
        }
        FlexibleMaskLayerUtils.refreshFlexibleTaskInfo(context, callPackage)
        // needClear is true, so the stack is emptied first and pushViewStack always takes its
        // empty-stack branch, calling onStart for this kit.
        pushViewStack(kitName, kitView, kitArgs, true)
        windowController?.showKitView(kitView, callPackage)
    }

    /**
     * Logging only. summary is passed through as Any to the binder set's own check.
     */
    private fun logMutexDialogState(binderSet: BusinessBinderSet, summary: Any) {
        LogUtils.d(TAG, "isWriterOrArticleSummaryExist = ${binderSet.isWriterOrArticleSummaryExist(summary)}")
        LogUtils.d(TAG, "checkSummaryCallOpen = ${binderSet.isCallSummaryOpen()}")
        LogUtils.d(TAG, "checkSummaryCallFluidOpen = ${binderSet.isCallSummaryFluidOpen()}")
        LogUtils.d(TAG, "checkGlobalSummaryOpen = ${binderSet.isGlobalSummaryOpen()}")
        LogUtils.d(TAG, "checkGlobalSummaryFluidOpen = ${binderSet.isGlobalSummaryFluidOpen()}")
        LogUtils.d(TAG, "isKitOnStop = ${isKitOnStop()}")
    }

    /**
     * Sends onDestroy to every kit instance but leaves the map entries in place.
     */
    private fun notifyDestroyAllKit() {
        LogUtils.d(TAG, "notifyDestroyAllKit: ${kitApplicationMap.keys}")
        kitApplicationMap.values.forEach {
            it.onDestroy()
        }
    }

    /**
     * 功能说明：回调业务统一响应状态
     *
     * @param sceneName   sceneName
     * @param state       state
     * @param callPackage callPackage
     */
    fun notifyBusinessState(sceneName: String, state: Int, callPackage: String?) {
        // A caller that is null or blank has no binder to address, so the state is not forwarded.
        if (callPackage.isNullOrBlank()) {
            LogUtils.w(TAG, "notifyBusinessState skip: callPackage is null/blank, sceneName=$sceneName state=$state")
            return
        }
        BusinessBinderManager.onKitStateChange(sceneName, state, callPackage)
    }

    /**
     * Records the state locally before forwarding it, so kitState and the caller's view stay in
     * step. An empty callPackage is forwarded as it is.
     */
    internal fun onKitStateChange(kitName: String, state: Int, callPackage: String = "") {
        LogUtils.i(TAG, "onKitStateChange, kitName: $kitName, state: $state  callPackage: $callPackage")
        kitState[kitName] = state
        BusinessBinderManager.onKitStateChange(kitName, state, callPackage)
    }

    /**
     * If the top view belongs to another kit, that kit is stopped and marked STOPPED locally
     * without reporting it, and the new kit is started. Example: stack [A], push B gives A.onStop,
     * B.onStart, stack [A,B], and B reported as STARTED. Pushing A onto [A] skips onStart but
     * still pushes a second A.
     */
    private fun pushViewStack(kitName: String, kitView: BaseKitView, kitArgs: Bundle?, needClear: Boolean) {
        if (needClear) {
            kitViewStack.clear()
        }
        if (kitViewStack.isNotEmpty()) {
            val preTag = kitViewStack.peek()?.kitViewTag
            if (preTag != kitName) {
                // 切换之前使能力处于STOP状态
                kitApplicationMap[preTag]?.onStop()
                kitState[preTag.toString()] = ComponentState.STOPPED.value
                kitApplicationMap[kitName]?.onStart(kitArgs)
            }
        } else {
            kitApplicationMap[kitName]?.onStart(kitArgs)
        }
        kitViewStack.push(kitView)
        // The tag is set after the push; the next push, backKitView and the state checks read it
        // from the top view.
        kitView.kitViewTag = kitName
        val name: MutableList<String?> = kitViewStack.map { it.kitViewTag }.toMutableList()
        LogUtils.i(TAG, "pushViewStack: $name")
        onKitStateChange(kitName, ComponentState.STARTED.value)
    }

    /**
     * Only a kit recorded as STARTED receives onStop, so repeated calls do not stop it twice.
     * kitState is left for the caller to update.
     */
    private fun setKitToStop(kitTag: String?) {
        if (kitState[kitTag] == ComponentState.STARTED.value) {
            kitApplicationMap[kitTag]?.onStop()
        }
    }

    /**
     * Formats the app name into the "close the running one first" message.
     */
    private fun showKitIsRunningToast(context: Context) {
        val scenarioName = context.getString(R.string.ai_summary_app_name_v1)
        val message = context.getString(R.string.toast_open_with_close, scenarioName)
        showToast(context, message)
    }

    /**
     * 方法描述：固定起始位置打开activity
     *
     * @param context     context
     * @param intent      intent
     * @param callPackage callPackage
     */
    private fun startActivityWithChecks(context: Context, intent: Intent, callPackage: String) {
        // A positive task id with the user not in the foreground starts the activity inside the
        // caller's task. Otherwise it starts in a new task, a flag Android requires when starting
        // from a non-activity context.
        val taskId = PackageUtils.getTaskId(callPackage)
        LogUtils.d(TAG, "startActivityWithChecks: Task ID= $taskId")
        val ui = RouterServiceLocator.getInstance().getRouter()
        val isInForeground: Boolean = ui?.isUserInForeground() ?: false
        if (taskId > 0 && !isInForeground) {
            ActivityStarter.startIntentInTask(intent, taskId)
            LogUtils.i(TAG, "startActivityWithChecks: Activity launch completed")
        } else {
            LogUtils.d(TAG, "startActivityWithChecks: Invalid task ID or user not in foreground")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * The login check runs on defaultScope with this job's scope passed down, so a delayed
     * keyboard-wait launch is a child and is cancelled along with the job.
     */
    internal fun startJob(context: Context, callPackage: String, kitName: String, kitArgs: Bundle?) {
        startKitJob?.cancel()
        startKitJob = ContextProvider.defaultScope.launch {
            checkLoginAndRun(context, this, callPackage, kitName, kitArgs)
        }
    }

    /**
     * 功能说明： 启动能力
     *
     * @param context     context
     * @param callPackage callPackage
     * @param kitName     scene
     * @param bundle      bundle
     */
    internal fun startKitInner(context: Context, callPackage: String, kitName: String, bundle: Bundle?) {
        // With no router, the privacy/download/login activity is skipped and the kit starts
        // directly.
        val ui = RouterServiceLocator.getInstance().getRouter()
        if (ui == null) {
            LogUtils.d(TAG, "startKitInner: UI interface is null")
            startJob(context, callPackage, kitName, bundle)
            return
        }
        // Despite its name, true means the summary activity must run first: recording state is on,
        // the model is not downloaded, or the user is not logged in. Example: logged in,
        // downloaded and not recording gives false, which starts the job at once.
        val shouldStartKit = ui.isOnRecordSummaryState() || !ui.isDownloadSuccess() || !ui.isLoggedIn()
        if (!shouldStartKit) {
            LogUtils.d(TAG, "startKitInner: shouldStartKit is false")
            startJob(context, callPackage, kitName, bundle)
            return
        }
        // Runs when the summary activity responds; handlePrivacyPolicyResponse then decides
        // between starting, downloading or giving up.
        val callback = { responseArgs: Bundle? ->
            handlePrivacyPolicyResponse(context, callPackage, kitName, bundle, responseArgs)
        }
        val intentMock = ui.buildSummaryIntent(callback)
        LogUtils.d(TAG, "startKitInner: startActivityWithChecks")
        startActivityWithChecks(context, intentMock, callPackage)
    }

    /**
     * 功能说明：启动能力
     *
     * @param context     context
     * @param callPackage callPackage
     * @param kitName     kitName
     * @param kitArgs     kitArgs
     */
    internal fun startKitLauncher(context: Context, callPackage: String, kitName: String, kitArgs: Bundle?) {
        // Observer registration is launched asynchronously on defaultScope, so it may finish after
        // creation has begun.
        tryRegisterBusinessAppStateObserver(context, callPackage, kitName)
        // Creation runs first. The launch happens in the callback that createKitInner runs on the
        // main scope after CREATED is reported: the kit checks the data, the pending panel is
        // recorded, and a fragment is preferred, with the view as fallback.
        createKitInner(context, callPackage, kitName, StartKitLauncherAction(context, kitName, kitArgs ?: Bundle(), callPackage))
    }

    /**
     * 功能说明：隐藏键盘后再拉起能力。
     *
     * @param context     context
     * @param scope       scope
     * @param callPackage callPackage
     * @param kitName     kitName
     * @param bundle      bundle
     */
    internal fun startKitLauncherAfterDismissKeyBoard(
        context: Context,
        scope: CoroutineScope,
        callPackage: String,
        kitName: String,
        bundle: Bundle?,
    ) {
        // Measures the visible input-method window height on a window context built from the
        // application context.
        val keyBoardHeight = OplusInputMethodManager.getInstance()
            .getInputMethodWindowVisibleHeight(ScreenUtils.getWindowContext(context.applicationContext))
        LogUtils.i(TAG, "keyBoardHeight: $keyBoardHeight")
        // A height of 100 or less counts as hidden. Example: 0 starts immediately, while 800 waits
        // 500 ms on the Default dispatcher inside the given scope and then starts.
        if (keyBoardHeight <= 100L) {
            startKitLauncher(context, callPackage, kitName, bundle)
        } else {
            scope.launch(Dispatchers.Default) {
                // 等待键盘收起
                delay(DELAY_500)
                startKitLauncher(context, callPackage, kitName, bundle)
            }
        }
    }

    /**
     * Closes the panel and destroys its kit first, then runs the action on the main scope after
     * 400 ms. A null action just closes the panel.
     */
    private fun stopPanelAndDelayStart(doCreateKitProcess: (() -> Unit)?) {
        stopPanel()
        ContextProvider.mainScope.launch {
            delay(QUERY_PANEL_STATE_DELAY)
            doCreateKitProcess?.invoke()
        }
    }

    /**
     * Backs out of the panel view, then finishes every activity tracked by ActivityStack.
     */
    internal fun toStopPanel() {
        windowController?.onBackClick()
        ActivityStack.finishAll()
    }

    /**
     * Runs only once the binder count has reached MAX_BINDER_COUNT, and force-stops exactly one
     * binder per call. Each binder is classified by the state of every kit it owns, so a binder
     * with two kits can appear in two lists.
     */
    private fun tryForceStopBinder() {
        val binderSize = BusinessBinderManager.getBinderCallbackMapKeyCount()
        // binder数量达到上限时强制停止一个
        if (binderSize < BusinessBinderManager.MAX_BINDER_COUNT) {
            LogUtils.i(TAG, "Current binder count: $binderSize")
            return
        }
        // STARTED、STOPPED、DESTROYED、CREATED
        val startedBinders = CopyOnWriteArrayList<BinderCallbackWrap>()
        val createdBinders = CopyOnWriteArrayList<BinderCallbackWrap>()
        val stoppedBinders = CopyOnWriteArrayList<BinderCallbackWrap>()
        val dismissedBinders = CopyOnWriteArrayList<BinderCallbackWrap>()
        BusinessBinderManager.getBinderCallbacks().forEach { wrap: BinderCallbackWrap ->
            wrap.kitNameSet?.forEach { kit ->
                val state = kitState[kit] ?: return@forEach
                @Suppress("IMPLICIT_CAST_TO_ANY") when (ComponentState.fromValue(state)) {
                    ComponentState.STARTED -> startedBinders.add(wrap)
                    ComponentState.STOPPED -> stoppedBinders.add(wrap)
                    // UNKNOWN is grouped with DESTROYED, so both are the first to be evicted.
                    ComponentState.DESTROYED, ComponentState.UNKNOWN -> dismissedBinders.add(wrap)
                    ComponentState.CREATED -> createdBinders.add(wrap)
                    else -> LogUtils.e(TAG, "kit state not found")
                }
            }
        }
        val sortedStartedBinders = startedBinders.sortedBy { it.refreshTime }
        val sortedDismissedBinders = dismissedBinders.sortedBy { it.refreshTime }
        val sortedStoppedBinders = stoppedBinders.sortedBy { it.refreshTime }
        val sortedCreatedBinders = createdBinders.sortedBy { it.refreshTime }

        when {
            sortedDismissedBinders.isNotEmpty() -> {
                BusinessBinderManager.onForceStop(sortedDismissedBinders[0])
            }

            sortedStoppedBinders.isNotEmpty() -> {
                BusinessBinderManager.onForceStop(sortedStoppedBinders[0])
            }

            sortedCreatedBinders.isNotEmpty() -> {
                BusinessBinderManager.onForceStop(sortedCreatedBinders[0])
            }

            sortedStartedBinders.isNotEmpty() -> {
                BusinessBinderManager.onForceStop(sortedStartedBinders[0])
            }
        }
    }

    /**
     * Returns false when the kit offers no fragment, so the caller can fall back to
     * launchWithKitView.
     */
    internal fun tryLaunchWithFragment(
        kitApp: KitApplication, context: Context, kitName: String, callPackage: String, kitArgs: Bundle?,
    ): Boolean {
        // 尝试通过fragment的方式实现
        val fragmentInfo = kitApp.getLauncherFragmentWithParams(context, kitName)
        if (fragmentInfo != null) {
            LogUtils.d(TAG, "start kit with fragment, kitName=$kitName")
            // Caller arguments are merged into the fragment's own bundle, and a key in both takes
            // the caller's value.
            kitArgs?.let { fragmentInfo.second.putAll(it) }
            windowController?.showKitFragmentWithParams(callPackage, fragmentInfo)
            return true
        }
        return false
    }

    /**
     * 功能说明：尝试注册业务状态观察者。
     *
     * @param context     context
     * @param callPackage callPackage
     * @param kitName     kitName
     */
    private fun tryRegisterBusinessAppStateObserver(context: Context, callPackage: String, kitName: String) {
        // Registration runs off the calling thread, so this call returns before the observer is
        // registered.
        ContextProvider.defaultScope.launch {
            registerBusinessAppStateObserver(context, kitName, callPackage)
        }
    }

    /**
     * 功能说明：返回上一个能力页面，并回调SDK生命周期
     */
    fun backKitView() {
        // Pops the top view. If none remains, the popped kit is stopped without a state report. If
        // the new top is a different kit, the old one is stopped and the new top restarted and
        // reported STARTED. Example: [A,B] gives B.onStop, A.onRestart and A reported STARTED.
        // Popping over the same kit changes nothing else.
        LogUtils.i(TAG, "backKitView, kitViewStack: ${kitViewStack.map { it.kitViewTag }.toMutableList()}")
        if (kitViewStack.isEmpty()) return
        val curKit = kitViewStack.pop()
        val nextKit = if (kitViewStack.isEmpty()) null else kitViewStack.peek()
        val curTag = curKit?.kitViewTag
        val preTag = nextKit?.kitViewTag
        if (nextKit == null) {
            // 回到业务页面，STARTED -> STOPPED
            curTag?.let { setKitToStop(it) }
        } else if (curTag != null && preTag != null && curTag != preTag) {
            // STARTED -> STOPPED
            setKitToStop(curTag)
            // STOPPED -> STARTED
            kitApplicationMap[preTag]?.onRestart()
            kitState[preTag] = ComponentState.STARTED.value
            // 告知sdk重回状态
            onKitStateChange(preTag, ComponentState.STARTED.value)
        }
    }

    /**
     * 功能说明：使能力处于后台
     */
    fun backgroundKit() {
        // Locks the stack so the empty check and peek see the same contents. The return inside
        // leaves backgroundKit entirely.
        val curKit = synchronized(kitViewStack) {
            if (kitViewStack.isEmpty()) return
            kitViewStack.peek()
        }
        val curTag = curKit?.kitViewTag
        // STOP的条件必须保证处于STARTED
        if (curTag != null && kitState[curTag] == ComponentState.STARTED.value) {
            // STARTED -> STOPPED
            kitApplicationMap[curTag]?.onStop()
            onKitStateChange(curTag, ComponentState.STOPPED.value)
            LogUtils.i(TAG, "backgroundKit, kitTag: $curTag, kitState: ${kitState[curTag]}")
        }
    }

    /**
     * 功能说明：调用能力方法，能力不存在时先创建
     *
     * @param context     context
     * @param callPackage callPackage
     * @param kitName     kitName
     * @param methodName  methodName
     * @param kitArgs     kitArgs
     * @return bundle
     */
    fun callKit(context: Context, callPackage: String, kitName: String, methodName: String, kitArgs: Bundle?): Bundle? {
        // The instance is read before creation. For a missing kit, createKit is started but this
        // call still uses the null read and returns null; creation goes on separately.
        val kitApplication = kitApplicationMap[kitName]
        if (kitApplication == null) {
            createKit(context, callPackage, kitName, null)
        }
        LogUtils.i(TAG, "kitName: $kitName, methodName: $methodName, kitApplication: $kitApplication")
        return kitApplication?.onCall(methodName, kitArgs)
    }

    /**
     * 功能说明：changeKitConfiguration
     *
     * @param newConfig newConfig
     */
    fun changeKitConfiguration(newConfig: Configuration) {
        // Forwards the new configuration to the panel and lets the conflict dialog respond to it.
        windowController?.setNewConfiguration(newConfig)
        mutexDialog?.onConfigurationChange()
    }

    /**
     * 功能说明：closeKitView
     */
    fun closeKitView() {
        // Releases the dialog, then pops the whole stack through backKitView, so intermediate kits
        // are restarted and stopped in turn. Finally every kit receives onDestroy, while the map
        // entries remain.
        mutexDialog?.release()
        while (kitViewStack.isNotEmpty()) {
            backKitView()
        }
        notifyDestroyAllKit()
    }

    /**
     * 功能说明：SDK调用创建面板
     *
     * @param context            context
     * @param callPackage        调用包名
     * @param newSceneName       场景名
     * @param doCreateKitProcess doCreateKitProcess
     */
    fun createKit(
        context: Context, callPackage: String, newSceneName: String, doCreateKitProcess: (() -> Unit)? = null,
    ) {
        // 校验是否处于特殊模式
        if (checkPhoneSpecialMode(context, false)) {
            LogUtils.d(TAG, "createKit, checkPhoneSpecialMode fail")
            return
        }
        // 校验是否需要拦截启动
        if (checkInterceptKit(context, newSceneName, false) {
                createKitInner(context, callPackage, newSceneName, doCreateKitProcess)
            }
        ) {
            LogUtils.d(TAG, "createKit, checkKit not Valid")
            return
        }
        createKitInner(context, callPackage, newSceneName, doCreateKitProcess)
    }

    /**
     * 功能说明：创建能力，不做拦截校验
     *
     * @param context            context
     * @param callPackage        调用包名
     * @param newSceneName       场景
     * @param doCreateKitProcess doCreateKitProcess
     */
    fun createKitInner(
        context: Context, callPackage: String, newSceneName: String, doCreateKitProcess: (() -> Unit)? = null,
    ) {
        // The previous owner package is captured before the binder map refresh. If a different
        // package now asks, all of the old package's kits are destroyed on the main scope before
        // the new kit is created.
        val oldCallPackage = pendingKitPanelInfo?.packageName
        LogUtils.i(
            TAG,
            "createKitInner, sceneName: $newSceneName, callPackage: $callPackage, " + "currentPackageName: $oldCallPackage"
        )
        BusinessBinderManager.refreshBinderWrapMap(callPackage, newSceneName)
        ContextProvider.mainScope.launch {
            if (oldCallPackage != null && oldCallPackage != callPackage) {
                destroyPackageAllKit(oldCallPackage)
            }
            // Creates (or reuses) the kit application; CREATED is reported before
            // doCreateKitProcess, so the launch sees a created kit.
            createKitInner(newSceneName, oldCallPackage ?: callPackage, callPackage, doCreateKitProcess, context)
        }
    }

    /**
     * 功能说明：指定需要退出的kit
     */
    fun destroyCurKit() {
        // Destroys the panel's current kit under its own package, so destroyKit's package check
        // always passes here.
        LogUtils.w(TAG, "destroyCurKit, pendingKitPanelInfo ${pendingKitPanelInfo?.kitName}")
        pendingKitPanelInfo?.run {
            destroyKit(packageName, kitName)
        }
    }

    /**
     * 功能说明：destroyKit
     *
     * @param callPackage     callPackage
     * @param kitName         kitName
     * @param needToStopPanel needToStopPanel
     */
    fun destroyKit(callPackage: String, kitName: String, needToStopPanel: Boolean = false) {
        // 防止重复销毁
        if (!isDestroyingKit.compareAndSet(false, true)) {
            LogUtils.w(TAG, "destroyKit SKIPPED: 已经在销毁中，避免重复调用! kitName=$kitName")
            return
        }

        LogUtils.i(
            TAG,
            "destroyKit:  kitName= $kitName, callPackage= $callPackage " + " needToStopPanel= $needToStopPanel"
        )

        // A request from a package other than the panel owner is ignored and the guard reset. With
        // no pending owner, any package may destroy.
        if (pendingKitPanelInfo?.packageName != null && pendingKitPanelInfo?.packageName != callPackage) {
            LogUtils.w(TAG, "destroyKit, packageName not valid. packageName= ${pendingKitPanelInfo?.packageName}")
            isDestroyingKit.set(false)
            return
        }
        // Refreshing the callback time marks the package as recent for tryForceStopBinder's
        // oldest-first eviction.
        BusinessBinderManager.refreshBinderCallbackTime(callPackage)
        ContextProvider.mainScope.launch {
            // Order on the main scope: optionally close the panel, destroy the kit, drop its
            // instance, report DESTROYED, then release the guard.
            if (needToStopPanel) {
                toStopPanel()
            }
            kitApplicationMap[kitName]?.onDestroy()
            removeKitApplication(kitName)
            onKitStateChange(kitName, ComponentState.DESTROYED.value, callPackage)
            isDestroyingKit.set(false)
        }
    }

    /**
     * 功能说明：finishSelf，只允许自己销毁自己
     *
     * @param kitName           kitName
     * @param animated          animated
     * @param afterFinishAction afterFinishAction
     */
    fun finishSelf(kitName: String, animated: Boolean, afterFinishAction: (() -> Unit)?) {
        // Only the panel's current kit can finish itself; any other name is ignored after the
        // coroutine starts.
        ContextProvider.mainScope.launch {
            if (pendingKitPanelInfo?.kitName != kitName) {
                return@launch
            }
            // Example: animated=true waits 100 ms, while animated=false waits 1200 ms before the
            // panel stops and the follow-up action runs.
            delay(if (animated) KIT_NORMAL_FINISH_DELAY else KIT_ERROR_FINISH_DELAY)
            stopPanel()
            afterFinishAction?.invoke()
        }
    }

    /**
     * 功能说明：前台显示能力
     */
    fun foregroundKit() {
        // The mirror of backgroundKit: only a STOPPED top kit is restarted and reported STARTED,
        // so repeated visible events do nothing. This path does not lock the stack.
        if (kitViewStack.isEmpty()) return
        val curKit = kitViewStack.peek()
        val curTag = curKit?.kitViewTag
        if (curTag != null && kitState[curTag] == ComponentState.STOPPED.value) {
            // STOPPED -> STARTED
            kitApplicationMap[curTag]?.onRestart()
            onKitStateChange(curTag, ComponentState.STARTED.value)
            LogUtils.i(TAG, "foregroundKit, kitTag: $curTag, kitState: ${kitState[curTag]}")
        }
    }

    /**
     * 功能说明：获取面板所在package
     *
     * @return String
     */
    fun getCurrentPanelPackage(): String? {
        // Returns null when no panel owner is recorded.
        return pendingKitPanelInfo?.packageName
    }

    /**
     * 获取isExitSummaryWithoutSave
     */
    fun getIsExitSummaryWithoutSave(): Boolean {
        return exitSummaryWithoutSaveFlag.get()
    }

    /**
     * 功能描述：getKitApplication
     *
     * @param sceneName sceneName
     * @return KitApplication
     */
    fun getKitApplication(sceneName: String): KitApplication? {
        return kitApplicationMap[sceneName]
    }

    /**
     * 功能说明：getKitLifeState
     *
     * @return int
     */
    fun getKitLifeState(kitName: String?): Int {
        // A null name or a kit with no recorded state yields 0.
        return kitName?.let { kitState[it] } ?: 0
    }

    fun getPanelEventListener(): KitEventListener {
        return panelEventListener
    }

    /**
     * 功能说明：getVoiceSummaryGeneratingWhenStopPanel
     *
     * @return true false
     */
    fun getVoiceSummaryGeneratingWhenStopPanel(): Boolean {
        return voiceSummaryGeneratingWhenStopPanelFlag.get()
    }

    /**
     * 功能说明：initKitApp
     *
     * @param context context
     */
    fun initKitApp(context: Context) {
        // The controller must exist before the listener is set on it. The visibility observer is
        // launched last and keeps collecting until its scope ends.
        LogUtils.i(TAG, "initKitApp")
        windowController = WindowController(context)
        windowController?.setKitPanelPageStateListener(kitPanelPageStateListener)
        KitWindowStateManager.init()
        mPhoneStatusWatcher.startWatching(context) { action: String -> handleSuperPowerSaveMode(action) }
        ContextProvider.defaultScope.launch { addKitPanelStateObserver() }
    }

    /**
     * 功能说明：KIT是否显示
     *
     * @return true/false
     */
    fun isKitOnForeground(): Boolean {
        // True only when the top kit's state is ready, the panel is visible and the panel view is
        // attached. An empty stack or a kit with no state gives false.
        if (kitViewStack.isEmpty()) return false
        val curKit = kitViewStack.peek()
        val curTag = curKit?.kitViewTag
        val curState = kitState[curTag] ?: return false
        val isKitPanelDisplaying = windowController?.getKitViewVisibleState()?.value ?: false
        val attachState = windowController?.getKitViewAttachState()?.value ?: false
        LogUtils.i(TAG, "state: $curState, isKitPanelDisplaying: $isKitPanelDisplaying, attachState: $attachState")
        return ComponentState.fromValue(curState).isReady() && isKitPanelDisplaying && attachState
    }

    /**
     * 功能说明：KIT是否在后台
     *
     * @return true/false
     */
    fun isKitOnStop(): Boolean {
        // Reflects only what setSummaryPanelOnStop last stored.
        return summaryPanelOnStopFlag.get()
    }

    /**
     * 功能说明：keepScreenOn
     *
     * @param keepScreenOn screenOn
     */
    fun keepScreenOn(keepScreenOn: Boolean) {
        windowController?.keepScreenOn(keepScreenOn)
    }

    fun onDataEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? {
        return BusinessBinderManager.onDataEvent(sceneName, event, bundle)
    }

    fun onKitCall(callPackage: String, kitName: String, method: String, bundle: Bundle?): Bundle? {
        // Ignores its arguments and returns null for every call.
        return null
    }

    fun onKitError(kitName: String, errorCode: Int, errorMsg: String?) {
        BusinessBinderManager.onKitError(kitName, errorCode, errorMsg)
    }

    fun onUserEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? {
        return BusinessBinderManager.onUserEvent(sceneName, event, bundle)
    }

    /**
     * 功能说明：回收能力及面板资源
     *
     * @param context context
     */
    fun recycleKitApp(context: Context) {
        // The flags and all shared collections are cleared first and the panel view is dismissed.
        // clearCallback runs before pendingKitPanelInfo is nulled, because it reads that info to
        // find the package and register time.
        LogUtils.i(TAG, "recycleKitApp")
        downLoadStartKitJob.set(false)
        kitState.clear()
        kitViewStack.clear()
        kitApplicationMap.clear()
        windowController?.dismissKitView()
        windowController?.setKitPanelPageStateListener(null)
        windowController?.removeObserver()
        clearCallback()
        KitWindowStateManager.recycle()
        // File and resource cleanup runs on ioScope, so it may finish after this method returns.
        ContextProvider.ioScope.launch { RecycleKitAppCleanup(context).execute() }
        pendingKitPanelInfo = null
        windowController = null
        startKitJob?.cancel()
        // Unregisters the caller's app-switch and task-info listeners off the calling thread.
        ContextProvider.ioScope.launch {
            // The caller's app-switch and task-info listeners, registered by registerBusinessAppStateObserver.
            AppSwitchObserver.unRegister(context)
            AppFloatingObserver.unregisterTaskInfoChangeListener()
        }
        // stopWatching may throw; the failure is logged and swallowed so recycling completes.
        runCatching {
            mPhoneStatusWatcher.stopWatching(context)
        }.onFailure {
            LogUtils.i(TAG, "unRegister phoneStatusWatcher,fail")
        }
    }

    /**
     * The first registration fills the pending info's register time. A re-registration by the
     * panel's own package reports its kit as DESTROYED. The callback is then stored, and one old
     * binder may be evicted if the limit is reached.
     */
    fun registerCallback(callPackage: String, callback: ISummaryKitServiceCallback) {
        val currentTimeMillis = System.currentTimeMillis()
        pendingKitPanelInfo?.let {
            if (it.callbackRegisterTime == 0L) {
                it.callbackRegisterTime = currentTimeMillis
            }
            if (it.packageName == callPackage) {
                onKitStateChange(it.kitName, ComponentState.DESTROYED.value, it.packageName)
            }
        }
        BusinessBinderManager.registerBinderCallback(callPackage, callback, currentTimeMillis)
        tryForceStopBinder()
    }

    fun removeKitApplication(sceneName: String): KitApplication? {
        // Returns the removed instance, or null if none was stored under that name.
        return kitApplicationMap.remove(sceneName)
    }

    /**
     * 功能说明：设置退出摘要是否保存标志
     */
    fun setIsExitSummaryWithoutSave(boolean: Boolean) {
        LogUtils.d(TAG, "setIsExitSummaryWithoutSave = $boolean")
        exitSummaryWithoutSaveFlag.set(boolean)
    }

    /**
     * 功能说明：setSummaryPanelOnStop
     */
    fun setSummaryPanelOnStop(boolean: Boolean) {
        LogUtils.i(TAG, "setSummaryPanelOnStop = $boolean")
        summaryPanelOnStopFlag.set(boolean)
    }

    /**
     * 功能说明：setVoiceSummaryGeneratingWhenStopPanel
     *
     * @param generating         true false
     */
    fun setVoiceSummaryGeneratingWhenStopPanel(generating: Boolean) {
        voiceSummaryGeneratingWhenStopPanelFlag.set(generating)
    }

    /**
     * 功能说明：启动能力
     *
     * @param context     context
     * @param callPackage callPackage
     * @param kitName     kitName
     * @param bundle      bundle
     */
    fun startKit(context: Context, callPackage: String, kitName: String, bundle: Bundle?) {
        // Checks run in order: tap rate, special mode with toast, voice switch, network. The first
        // failure ends the request with no state reported to the caller.
        LogUtils.d(TAG, "startKit, callPackage: $callPackage, kitName: $kitName, bundle: $bundle")
        // 校验是否过快
        val binderSet = BusinessServiceLocator.getInstance().getBinderSet() as BusinessBinderSet?
        if (binderSet != null && binderSet.isDoubleCheckFail(METHOD_ON_CLICK_SUMMARY_BTN)) {
            LogUtils.d(TAG, "startKit, DoubleCheckUtils fail")
            return
        }
        // 特殊模式下,不允许启动能力
        if (checkPhoneSpecialMode(context, true)) {
            LogUtils.d(TAG, "startKit, checkPhoneSpecialMode fail")
            return
        }
        // 弹起语音开关snackBar
        if (PreferenceUtils.getValue(context, ENABLE_SMART_VOICE_SWITCH_STATUS, true) == false) {
            val message = context.getString(R.string.smart_voice_disable_toast)
            val actionDesc = context.getString(R.string.action_open)
            val snackBar = KitSnackBar(context, message, actionDesc).setActionListener {
                PreferenceUtils.putValue(context, ENABLE_SMART_VOICE_SWITCH_STATUS, true)
                ContextProvider.mainScope.launch {
                    LogUtils.d(TAG, "startKit, smart voice switch opened")
                }
            }
            ContextProvider.mainScope.launch { snackBar.show() }
            return
        }
        // 校验网络状态
        if (!checkNetState(kitName)) {
            NetworkMonitor.showNoNetworkTip(context)
            LogUtils.d(TAG, "startKit, checkNetState fail")
            return
        }
        val ui = RouterServiceLocator.getInstance().getRouter()
        // Inside the router's launch callback: with no conflict, the kit starts at once. With a
        // conflict, the lambda given to checkInterceptKit starts it later, or never if the dialog
        // is dismissed.
        ui?.launchSummary {
            if (!checkInterceptKit(context, kitName, true) {
                    startKitInner(context, callPackage, kitName, bundle)
                }
            ) {
                startKitInner(context, callPackage, kitName, bundle)
            }
        }
    }

    /**
     * 功能说明：停止能力
     *
     * @param callPackage callPackage
     * @param kitName     kitName
     */
    fun stopKit(callPackage: String, kitName: String) {
        // Only the panel owner may stop a kit. A null owner also rejects the request, unlike
        // destroyKit.
        if (pendingKitPanelInfo?.packageName != callPackage) {
            LogUtils.w(TAG, "stopKit, packageName not valid")
            return
        }
        BusinessBinderManager.refreshBinderCallbackTime(callPackage)
        ContextProvider.mainScope.launch {
            // onStop is called only if the kit was STARTED, but STOPPED is reported and recorded
            // either way.
            setKitToStop(kitName)
            onKitStateChange(kitName, ComponentState.STOPPED.value, callPackage)
        }
    }

    /**
     * 功能说明：stopPanel
     */
    fun stopPanel() {
        // Closes the panel and its activities before destroying the current kit.
        LogUtils.i(TAG, "stopPanel")
        toStopPanel()
        destroyCurKit()
    }

    /**
     * 功能描述：unRegisterCallback
     *
     * @param callPackage  callPackage
     * @param isBinderDied isBinderDied
     */
    fun unRegisterCallback(callPackage: String, isBinderDied: Boolean = false) {
        LogUtils.d(TAG, "unRegisterCallback isBinderDied:$isBinderDied")
        // For the panel owner, a dead binder closes the panel only if the kit asks for that, and
        // keeps the callback in place. A normal unregister destroys the owner's kits and removes
        // the callback only if its register time matches. Any other package just has its callback
        // removed.
        if (callPackage == pendingKitPanelInfo?.packageName) {
            val kitName = pendingKitPanelInfo?.kitName ?: ""
            val isForceStopPanelWhenBinderDied =
                KitSceneRegistry.getKitByScene(kitName)?.isForceStopPanelWhenBinderDied() ?: false
            if (isBinderDied) {
                LogUtils.w(TAG, "unRegisterCallback binderDied stopPanel")
                if (isForceStopPanelWhenBinderDied) {
                    stopPanel()
                }
                return
            }
            pendingKitPanelInfo?.let {
                destroyPackageAllKit(it.packageName)
                BusinessBinderManager.getBinderCallback(it.packageName)?.apply {
                    LogUtils.i(
                        TAG,
                        "unRegisterCallback it.callBackRegisterTime:$callBackRegisterTime callbackRegisterTime:${it.callbackRegisterTime}"
                    )
                    // 只移除当前面板注册的callback
                    if (callBackRegisterTime == it.callbackRegisterTime) {
                        BusinessBinderManager.removeBinderCallback(it.packageName)
                    }
                }
            }
        } else {
            BusinessBinderManager.removeBinderCallback(callPackage)
        }
    }

    /**
     * 功能说明：更新挂起的能力面板信息
     *
     * @param context     context
     * @param kitName     kitName
     * @param callPackage callPackage
     * @param bundle      bundle
     */
    fun updatePendingKitPanelInfo(context: Context, kitName: String, callPackage: String, bundle: Bundle?) {
        // Looks up the caller's task id each time, so the recorded task follows the caller.
        val taskId = PackageUtils.getTaskId(callPackage)
        if (pendingKitPanelInfo == null) {
            // A new record copies the register time of any existing callback for this package;
            // unRegisterCallback and clearCallback later compare against it.
            pendingKitPanelInfo = KitPanelInfo(taskId, kitName, callPackage, bundle).apply {
                isDirectToKit = bundle.isDirectToKit()
                val callback = BusinessBinderManager.getBinderCallback(callPackage)
                if (callback != null) {
                    callbackRegisterTime = callback.callBackRegisterTime
                }
            }
        } else {
            // An existing record is updated in place and keeps its callbackRegisterTime, so the
            // callback matching stays tied to the first registration.
            pendingKitPanelInfo?.apply {
                this.taskId = taskId
                this.kitName = kitName
                this.packageName = callPackage
                this.bundle = bundle
                this.isDirectToKit = bundle.isDirectToKit()
            }
        }
        LogUtils.d(TAG, "pendingKitPanelInfo: $pendingKitPanelInfo")
    }
}
