/*
 * Collects window, fold, task and app foreground/background events for the app that hosts a Kit
 * panel, and passes them on to the registered IAction observers. init starts the folding-mode
 * observer. registerAppSwitchObserver and registerTaskInfoChangeListener attach to a given top
 * component. recycle removes the folding, app-switch and task-info listeners. Two flags are shared
 * across the callbacks: isRestart says whether the app's running task matches
 * KitRunningTimeManager.pendingKitPanelInfo, and a second flag records that an exit led to an
 * AIUnit download page, which holds back the delayed foreground notice.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.ComponentName
import android.content.Context

import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.oplus.accessibilityassistant.aikit.runtime.listener.AppFloatingObserver
import com.oplus.accessibilityassistant.aikit.runtime.listener.AppSplitScreenObserver
import com.oplus.accessibilityassistant.aikit.runtime.listener.AppStateChangeReceiver
import com.oplus.accessibilityassistant.aikit.runtime.listener.AppSwitchObserver
import com.oplus.accessibilityassistant.aikit.runtime.listener.Callback
import com.oplus.accessibilityassistant.aikit.runtime.listener.FoldingModeObserver
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object KitWindowStateManager {
    /**
     * Wait after a fold change before observers get foldSwitchKit; it applies only when the
     * focused app has not changed.
     */
    private const val HANDLE_FOLD_SWITCH_DELAY = 100L
    /**
     * Wait after a matching activity enter before observers are told ACTION_FOREGROUND; the
     * download-page check runs after this wait.
     */
    private const val HANDLE_APP_SWITCH_DELAY = 200L
    private const val TAG = "KitWindowStateManager"
    private const val MAIN_LAUNCHER_PAGE = "com.android.launcher.Launcher"

    /**
     * These two class names are the only ones isKitDownloadPage accepts as the AIUnit download
     * page.
     */
    private const val AIUNIT_PRIVACY_TRANSPARENT_ACTIVITY = "com.oplus.aiunit.settings.PrivacyTransparentActivity"
    private const val AIUNIT_DOWNLOAD_INSTALL_DIALOG_ACTIVITY = "com.oplus.aiunit.download.DownloadInstallDialogActivity"

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so an observer added or removed on another
     * thread does not disturb a notification loop already running in a coroutine or callback.
     */
    private val switchActionObservers: MutableList<IAction> = CopyOnWriteArrayList()
    private var isAppStateChangeReceived = false

    // 当前应用的任务是否与待显示Kit面板的任务一致
    @Volatile
    private var isRestart = false

    /**
     * Cleared on every activity exit, then set only when that exit resumes a download page, so it
     * reflects just the latest exit.
     */
    @Volatile
    private var isAIToolDownloadPageShowed = false

    private val appStateChangeReceiver by lazy {
        AppStateChangeReceiver {
            LogUtils.i(TAG, "appStateChangeReceiver...")
            isAppStateChangeReceived = true
        }
    }

    @JvmStatic
    fun init() {
        LogUtils.i(TAG, "init")
        // Registration runs in a defaultScope coroutine, so init returns before the fold observer
        // is attached.
        ContextProvider.defaultScope.launch {
            registerFoldingModeObserver()
        }
    }

    /**
     * Exact string match; a null class name gives false.
     */
    private fun isKitDownloadPage(className: String?): Boolean {
        return className == AIUNIT_PRIVACY_TRANSPARENT_ACTIVITY ||
                className == AIUNIT_DOWNLOAD_INSTALL_DIALOG_ACTIVITY
    }

    @JvmStatic
    fun recycle() {
        LogUtils.i(TAG, "recycle")
        ContextProvider.defaultScope.launch {
            unregisterFoldingModeObserver()
            unregisterAppSwitchObserver(ContextProvider.appContext)
            unregisterTaskInfoChangeListener()
        }
    }

    @JvmStatic
    fun registerActionObserver(action: IAction) {
        // Uses equals, so registering the same action twice is ignored and each observer gets one
        // call per event.
        if (switchActionObservers.contains(action)) {
            LogUtils.w(TAG, "switch action observer $action is already registered")
            return
        }
        LogUtils.i(TAG, "registerActionObserver, action: $action")
        switchActionObservers.add(action)
    }

    @JvmStatic
    fun registerAppSwitchObserver(
        context: Context,
        kitName: String,
        topComponentName: ComponentName
    ) {
        LogUtils.i(TAG, "registerAppSwitchObserver, kitName: $kitName, topComponentName: $topComponentName")
        // Kit在前后台切换的监听器
        AppSwitchObserver.register(context, topComponentName, object : Callback {
            override fun onActivityEnter(
                oplusAppEnterInfo: OplusAppEnterInfo?,
                businessClassName: String?
            ) {
                // 根据应用包名获取对应的RunningTaskInfo
                val packageName = topComponentName.packageName
                val runningTaskInfo = PackageUtils.getRunningTaskInfo(context, packageName)
                // Compares task ids as nullable values: if there is no running task and no pending
                // panel, both sides are null and isRestart becomes true. Ids 12 and 12 give true;
                // 12 and 15 give false.
                isRestart = runningTaskInfo?.taskId == KitRunningTimeManager.pendingKitPanelInfo?.taskId
                LogUtils.i(TAG, "onActivityEnter, isRestart: $isRestart, businessClassName: $businessClassName")

                // Both conditions are needed. A null enter info gives a null targetName, which
                // matches a null businessClassName.
                if (oplusAppEnterInfo?.targetName == businessClassName && isRestart) {
                    // 应用切前台时，延迟200ms再通知Kit切到前台
                    ContextProvider.ioScope.launch {
                        delay(HANDLE_APP_SWITCH_DELAY)
                        // AIUnit下载页面打开时，不通知Kit切到前台
                        if (isAIToolDownloadPageShowed()) {
                            return@launch
                        }
                        LogUtils.i(TAG, "onActivityEnter, foregroundKit")
                        for (action in switchActionObservers) {
                            action.appStateChange(ActionEvent.ACTION_FOREGROUND)
                        }
                    }
                }
            }

            override fun onActivityExit(
                oplusAppExitInfo: OplusAppExitInfo?,
                businessClassName: String?
            ) {
                LogUtils.i(TAG, "onActivityExit, businessClassName: $businessClassName")
                isAIToolDownloadPageShowed = false
                // 退出后进入的是AIUnit下载页面时记录标记
                if (isKitDownloadPage(oplusAppExitInfo?.resumingActivityName)) {
                    LogUtils.i(TAG, "isKitDownloadPage...")
                    isAIToolDownloadPageShowed = true
                }
                LogUtils.i(TAG, "onActivityExit, backgroundKit")
                // Background is sent on every exit, whatever isRestart or the download-page flag
                // say.
                for (action in switchActionObservers) {
                    action.appStateChange(ActionEvent.ACTION_BACKGROUND)
                }
            }
        })

    }

    private fun registerFoldingModeObserver() {
        LogUtils.i(TAG, "registerFoldingModeObserver")
        FoldingModeObserver.registerFoldingModeObserver { isFolded ->
            LogUtils.i(TAG, "Current phone isFolded: $isFolded")
            // 切换窗口时，focus app变更，先停止kit
            ContextProvider.ioScope.launch {
                // The stack is read only for logging here.
                val kitViewStack = KitRunningTimeManager.kitViewStack
                LogUtils.i(TAG, "kitViewStack: ${kitViewStack.map { it.kitViewTag }}")

                val packageName = KitRunningTimeManager.pendingKitPanelInfo?.packageName
                val kitName = KitRunningTimeManager.pendingKitPanelInfo?.kitName
                // The Kit is stopped only when a pending panel has both a package and a kit name,
                // and the top package differs from it or is null. Example: pending "a.b" with top
                // "c.d" calls backgroundKit and skips the fold notice. With no pending panel, the
                // fold notice always goes out.
                if (PackageUtils.getTopComponentName()?.packageName != packageName
                    && packageName != null
                    && kitName != null
                ) {
                    LogUtils.i(TAG, "focus app has changed, stop kit!!!")
                    KitRunningTimeManager.backgroundKit()
                    return@launch
                }
                delay(HANDLE_FOLD_SWITCH_DELAY)
                for (action in switchActionObservers) {
                    action.foldSwitchKit(isFolded)
                }
            }
        }
    }

    private fun registerSplitScreenObserver() {
        LogUtils.i(TAG, "registerSplitScreenObserver...")
        // Every split-screen callback sends WINDOW_SPLIT_SCREEN to all observers, with no check on
        // which app is affected.
        AppSplitScreenObserver.registerSplitScreenObserver {
            for (action in switchActionObservers) {
                // 通知子类或其他对象实现窗口状态变更的操作
                action.windowStateChange(WindowState.WINDOW_SPLIT_SCREEN)
            }
        }
    }

    @JvmStatic
    fun unRegisterActionObserver(action: IAction) {
        LogUtils.i(TAG, "unRegisterActionObserver")
        // Removal uses equals and does nothing if the action was never registered.
        switchActionObservers.remove(action)
    }

    private fun unregisterAppSwitchObserver(context: Context) {
        LogUtils.i(TAG, "unregisterAppSwitchObserver...")
        // recycle passes the application context here.
        AppSwitchObserver.unRegister(context)
    }

    private fun unregisterFoldingModeObserver() {
        LogUtils.i(TAG, "unregisterFoldingModeObserver...")
        FoldingModeObserver.unregisterFoldingModeObserver()
    }

    private fun unregisterSplitScreenObserver() {
        LogUtils.i(TAG, "unregisterSplitScreenObserver...")
        AppSplitScreenObserver.unregisterSplitScreenObserver()
    }

    private fun unregisterTaskInfoChangeListener() {
        LogUtils.i(TAG, "unregisterTaskInfoChangeListener...")
        AppFloatingObserver.unregisterTaskInfoChangeListener()
    }

    /**
     * Checks the live top activity first, then falls back to the flag set by the last exit.
     */
    fun isAIToolDownloadPageShowed(): Boolean {
        val topClassName = PackageUtils.getTopComponentName()?.className
        if (isKitDownloadPage(topClassName)) {
            return true
        }
        return isAIToolDownloadPageShowed
    }

    fun registerTaskInfoChangeListener(context: Context, topComponentName: ComponentName) {
        LogUtils.i(TAG, "registerTaskInfoChangeListener")
        // taskInfo is only logged; every change is reported to observers as WINDOW_TASK_CHANGE.
        AppFloatingObserver.registerTaskInfoChangeListener { taskInfo ->
            LogUtils.i(TAG, "registerTaskInfoChangeListener, taskInfo: $taskInfo")
            for (action in switchActionObservers) {
                // 通知子类或其他对象实现窗口状态变更的操作
                action.windowStateChange(WindowState.WINDOW_TASK_CHANGE)
            }

            // 根据应用包名获取对应的RunningTaskInfo
            val packageName = topComponentName.packageName
            // isRestart is recomputed after observers have been notified, with the same
            // null-equals-null rule as onActivityEnter.
            val pendingTaskId = KitRunningTimeManager.pendingKitPanelInfo?.taskId
            val runningTaskInfo = PackageUtils.getRunningTaskInfo(context, packageName)
            isRestart = runningTaskInfo?.taskId == pendingTaskId
        }
    }

}
