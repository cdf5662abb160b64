/*
 * Hosts one root layout inside a flexible-window task, switches kit pages in it, and tears it down
 * on close, back or dismiss. Show and back flows run on the IO coroutine scope.
 * ensureRootFlexibleAdded first detaches the root if the flexible window now belongs to another
 * task, then attaches it and suspends until the layout's state observer reports the outcome;
 * removal mirrors this. The attach and remove callbacks and the task-info observer write the
 * isKitAttached and isKitVisible flows, and task changes also drive keep-alive pause and resume
 * and kit foreground or background. Keep-alive is acquired after a successful attach and released
 * after teardown.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.SurfaceControl

import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.coloros.accessibilityassistant.aikit.runtimeinterface.activity.SummaryKitPanelActivity
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.accessibilityassistant.aikit.runtime.ActionEvent
import com.oplus.accessibilityassistant.aikit.runtime.IAction
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import com.oplus.accessibilityassistant.aikit.runtime.KitWindowStateManager
import com.oplus.accessibilityassistant.aikit.runtime.WindowState
import com.oplus.accessibilityassistant.aikit.runtime.container.widget.FlexibleRootLayout
import com.oplus.accessibilityassistant.aikit.runtime.listener.KitPanelPageStateListener
import com.oplus.flexiblewindow.FlexibleAttachViewToTaskController
import com.oplus.flexiblewindow.FlexibleWindowManager

import router.RouterServiceLocator

import kit.ActivityEventListener
import kit.ActivityEventManager
import kit.KitEventBus
import kit.KitStateListener

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 *  流体窗口控制器，负责挂载和移除rootview的移除和添加，
 *
 *  __state说明__：
 *  - isKitAttached：true:kitview已挂载，false:kitview未挂载
 *  - isKitVisible：当前kitview任务是否可见
 *  - nodeTaskInfo 当前添加到流体窗任务对应的task
 *
 *  __添加说明__：
 *  - 直接通过 FlexibleMaskLayerUtils.attachViewToFocusAppTask 添加到流体窗任务中即可，无需后续处理
 *
 *  __移除说明__：
 *  - 直接通过 FlexibleMaskLayerUtils.detachView 移除，无需后续处理
 *
 */
class WindowController(val context: Context) : IAction, ActivityEventListener, KitStateListener, PanelActionListener,
    FlexibleKeepAliveHelper.BackEventListener {

    companion object {
        private const val TAG = "WindowController"
        /**
         * Milliseconds exitAllKitView waits after teardown before it clears isExitingAllKitView,
         * so another exit request in that window is ignored.
         */
        private const val DELAY_TIME = 500L
    }

    init {
        // Sets up the mask-layer utilities with the construction context and subscribes to
        // activity events; removeObserver is the only place that unsubscribes.
        FlexibleMaskLayerUtils.init(context)
        ActivityEventManager.register(this)
    }

    /**
     *  注销 activity 事件监听
     */
    fun removeObserver(){
        ActivityEventManager.unregister(this)
    }

    /**
     *  当前kitview任务是否已经attach到窗口
     */
    internal val isKitAttached = MutableStateFlow(false)

    /**
     *  当前kitview任务是否可见
     */
    internal val isKitVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * rootLayout 当前挂载到的流体窗任务
     */
    private var nodeTaskInfo: TaskInfo? = null

    /**
     * Passed to attachViewToFocusAppTask on every attach. Only onTaskInfoChanged changes state;
     * the other callbacks only log.
     */
    private val taskInfoObserver = object : FlexibleAttachViewToTaskController.ITaskInfoObserver {
        override fun onTaskVanished(tInfo: ActivityManager.RunningTaskInfo) {
            LogUtils.i(TAG, "taskInfoObserver onTaskVanished")
        }

        override fun onTaskAppeared(tInfo: ActivityManager.RunningTaskInfo, leash: SurfaceControl?) {
            LogUtils.i(TAG, "taskInfoObserver onTaskAppeared")
        }

        override fun onTaskInfoChanged(tInfo: ActivityManager.RunningTaskInfo?, leash: SurfaceControl?) {
            // A null task info counts as invisible, and it also makes the focus check below false.
            val curVisible = tInfo?.isVisible ?: false
            val topComponentName = PackageUtils.getTopComponentName()
            // The task counts as focused only when the device's top component is non-null and
            // equals the task's top activity.
            val curFocus = topComponentName != null && topComponentName == tInfo?.topActivity
            LogUtils.i(
                TAG, "taskInfoObserver onTaskInfoChanged, " +
                        "taskId=${tInfo?.taskId}, visible=$curVisible, focused=$curFocus"
            )
            // The visibility flow is written here synchronously, before handleFlexibleChanged
            // launches its coroutine, so collectors see it without waiting for keep-alive
            // handling.
            isKitVisible.value = curVisible
            handleFlexibleChanged(curVisible, curFocus)
        }

        override fun onTaskReparent(tInfo: ActivityManager.RunningTaskInfo, leash: SurfaceControl?) {
            LogUtils.i(TAG, "taskInfoObserver onTaskReparent")
        }

        override fun onBackPressedOnTaskRoot(tInfo: ActivityManager.RunningTaskInfo) {
            LogUtils.i(TAG, "taskInfoObserver onBackPressedOnTaskRoot")
        }


        override fun onTaskRectOrientationChanged(tInfo: ActivityManager.RunningTaskInfo, newRect: Rect) {
            LogUtils.i(TAG, "taskInfoObserver onTaskRectOrientationChanged")
        }
    }

    /**
     *  流体窗容器上下文
     */
    private val rootContext: Context = run {
        // The theme and COUI overlays are applied before the root layout and page switcher are
        // built from this context, so their views inflate with the container theme.
        val flexibleContextWrapped = ContextThemeWrapper(context,R.style.FlexibleContainerTheme)
        COUIThemeOverlay.getInstance().applyThemeOverlays(flexibleContextWrapped)
        flexibleContextWrapped
    }

    /**
     *  根容器布局
     */
    private val flexibleRootLayout = FlexibleRootLayout(rootContext)

    /**
     *  kitView切换控制器
     */
    internal val kitViewPageSwitcher: KitViewPageSwitcher =
        KitViewPageSwitcher(rootContext, flexibleRootLayout,this)

    /**
     *  流体窗保活控制器
     */
    internal val keepAliveHelper: FlexibleKeepAliveHelper =
        FlexibleKeepAliveHelper(context, this)

    /**
     *  协程方法，检查当前添加的node，和实际的操作的 task 是否不一致，
     *  若不一致，则从当前任务中移除
     *  @return 若发生过了移除则改为 true
     */
    private suspend fun checkAndRemoveFlexibleIfInDiffTask(): Boolean{

        // 若rootLayout执行过add，此处task会不为空
        if (!flexibleRootLayout.isAttachedToWindow) {
            LogUtils.i(TAG, "[remove-diff] rootLayout has not attach to window")
            return false
        }

        // Compares task ids. For example, if the root was attached to task 12 and the flexible
        // window now reports task 15, the root is detached and true is returned; with both ids
        // equal, nothing is done.
        val curFlexibleTaskInfo = FlexibleMaskLayerUtils.getCurrentFlexibleTaskInfo()
        val nodeTaskInfo = this.nodeTaskInfo
        if (curFlexibleTaskInfo == null || nodeTaskInfo == null) {
            LogUtils.i(TAG, "[remove-diff] task is null")
            return false
        }

        // 若kitview的task和flexible的真实当前task一致，则不需要处理
        if (curFlexibleTaskInfo.taskId == nodeTaskInfo.taskId) {
            LogUtils.i(TAG, "[remove-diff] task is not change")
            return false
        }

        //若mask和 flexible 的真实 task不一致，先从mask中移除自身
        LogUtils.w(TAG, "[remove-diff] task is changed!")
        // Suspends until the detach callback fires. The removal result is not checked, so true
        // means a removal was attempted.
        this.ensureRootFlexibleRemoved()

        return true
    }

    /**
     *  协程方法，执行添加rootLayout到 attach task
     *  @return rootLayout 是否已挂载

     */
    private suspend fun ensureRootFlexibleAdded(): Boolean {

        // 检查是否需要从当前task移除
        val isTaskDiff = this.checkAndRemoveFlexibleIfInDiffTask()
        LogUtils.i(TAG, "[add-root] task is diff = $isTaskDiff")

        // After a task change, the old pages are cleared so the following page switch starts from
        // an empty root.
        if (isTaskDiff) {
            LogUtils.i(TAG, "[add-root] remove all views from root")
            flexibleRootLayout.removeAllViews()
        }

        // The continuation resumes at once with true if the root is still attached. Otherwise it
        // resumes from the layout's state observer with the attach result, which also seeds both
        // state flows.
        return suspendCoroutine {
            val isAttached = flexibleRootLayout.isAttachedToWindow
            if (isAttached) {
                LogUtils.i(TAG, "[add-root] rootLayout has attached to window")
                it.resume(true)

            } else {
                LogUtils.i(TAG, "[add-root] start add rootLayout to window")

                // The observer is installed before the attach call, so the attach outcome always
                // reaches this continuation.
                flexibleRootLayout.setStateObserver { isAttached ->
                    LogUtils.d(TAG, "[add-root] has finished, isAttached=$isAttached")
                    isKitAttached.value = isAttached
                    isKitVisible.value = isAttached
                    it.resume(isAttached)
                }
                // The returned task is stored for the later task-id comparison and is the task
                // that ensureRootFlexibleRemoved detaches from.
                this.nodeTaskInfo = FlexibleMaskLayerUtils
                    .attachViewToFocusAppTask(context, flexibleRootLayout, this.taskInfoObserver)

                // Registering for window-state actions happens only on the attach path.
                // ensureRootFlexibleRemoved unregisters after the detach call.
                KitWindowStateManager.registerActionObserver(this)

                LogUtils.i(TAG, "[add-root] add rootLayout to window has executed!")
            }
        }
    }

    /**
     *  移除 rootlayout 及其attach task
     *  @return  是否移除完毕
     */
    private suspend fun ensureRootFlexibleRemoved(): Boolean = suspendCoroutine {
        val isAttached = flexibleRootLayout.isAttachedToWindow

        // An already-detached root counts as a successful removal.
        if (!isAttached) {
            LogUtils.i(TAG, "[remove-root] rootLayout has removed from window")
            it.resume(true)
            return@suspendCoroutine
        }

        val nowTask = nodeTaskInfo
        // If the root is attached but no task was recorded, the method returns false without
        // detaching anything.
        if (nowTask == null) {
            it.resume(false)
            return@suspendCoroutine
        }

        LogUtils.i(TAG, "[remove-root] start remove rootLayout from window")

        flexibleRootLayout.setStateObserver { attached ->
            val isRemoved = !attached
            isKitAttached.value = attached
            isKitVisible.value = attached
            LogUtils.d(TAG, "[remove-root] has finished, isRemoved=$isRemoved")
            // The resume is posted to the layout's queue, so the coroutine continues after the
            // current detach callback has returned.
            flexibleRootLayout.post {
                it.resume(isRemoved)
            }
        }

        FlexibleMaskLayerUtils.detachView(nowTask)
        KitWindowStateManager.unRegisterActionObserver(this)

        LogUtils.i(TAG, "[remove-root] remove rootLayout from window has executed!")
    }

    /**
     *  展示 flexible 指定的 kitview 页面，若未展示，将会展示rootview
     *  @param kitView kitview
     *  @param desc 描述
     */
    fun showKitView(kitView: BaseKitView, desc: String? = null) {

        // The call returns immediately. Attaching and switching happen later on the IO scope, so
        // callers must watch the state flows to learn the outcome.
        ContextProvider.ioScope.launch {

            LogUtils.d(TAG, "[show-kitView] start show kitView")

            val isRootAttached = ensureRootFlexibleAdded()
            LogUtils.d(TAG, "[show-kitView] root is attached=$isRootAttached")

            // If attaching fails, neither keep-alive nor the page switch is started.
            if (!isRootAttached) {
                LogUtils.d(TAG, "[show-kitView] root is not attach, exit!")
                return@launch
            }
            // Keep-alive is taken only once the root is known to be attached.
            keepAliveHelper.keepAlive()
            LogUtils.d(TAG, "[show-kitView] start switch page")
            val start = System.currentTimeMillis()

            kitViewPageSwitcher.switchToKitView(kitView)

            LogUtils.d(
                TAG, "[show-kitView] finish switch page, cost=${System.currentTimeMillis() - start}"
            )

        }
    }


    /**
     *  移除所有kitview，并销毁整个kit容器，并释放保活
     */
    private fun exitAllKitView() {
        // Only the first caller flips the flag from false to true. Close clicks, background clicks
        // and embedded back presses that arrive while an exit is running are dropped.
        if (!isExitingAllKitView.compareAndSet(false, true)) {
            LogUtils.e(TAG, "exitAllKitView SKIPPED: already exiting")
            return
        }
        LogUtils.d(TAG, "exitAllKitView STARTED")
        ContextProvider.ioScope.launch {
            try {
                LogUtils.d(TAG, "[exit-kitView] start exit")
                // Teardown order: remove the current page, close it in the runtime manager, detach
                // the root, release keep-alive, and only then destroy the kit.
                val removeKitViewResult = kitViewPageSwitcher.removeKitView()
                LogUtils.d(TAG, "[exit-kitView] result=$removeKitViewResult")
                KitRunningTimeManager.closeKitView()
                ensureRootFlexibleRemoved()
                keepAliveHelper.releaseAlive()
                KitRunningTimeManager.destroyCurKit()

                LogUtils.d(TAG, "[exit-kitView] end exit")
                // 最后延时 DELAY_TIME 后再重置退出标志
                delay(DELAY_TIME)
            } finally {
                // Runs even if a step throws or the coroutine is cancelled, so the guard cannot
                // stay set.
                isExitingAllKitView.set(false)
                LogUtils.d(TAG, "[exit-kitView] flag reset")
            }
        }
    }

    /**
     * 是否正在退出所有kitview，防止前一次协程未结束时重复执行
     */
    private val isExitingAllKitView = AtomicBoolean(false)

    /**
     *  业务方和 流体窗事件交互响应
     */
    override fun receiverName(): String {
        // This is the listener's receiver name. onReceiveResult acts only on the close-click flag
        // in bundles it receives.
        return "activity_event_result"
    }

    override fun onReceiveResult(bundle: Bundle) {
        // Bundles without this key default to false and are ignored.
        val isOnCloseClicked =
            bundle.getBoolean("activity_on_close_clicked", false)
        if (isOnCloseClicked) {
            LogUtils.i(TAG, "onReceiveResult: ON_CLOSE_CLICKED")
            exitAllKitView()
        }
    }

    /**
     *  当前流体窗任务可见性或 Focus 改变，
     *  对状态刷新，并对响应相关数据传递
     *  @param isVisible 任务可见性
     *  @param isFocus 任务是否获得焦点
     */
    private fun handleFlexibleChanged(isVisible: Boolean, isFocus: Boolean) {
        ContextProvider.ioScope.launch {
            LogUtils.i(TAG, "isVisible: $isVisible, isFocus: $isFocus")
            // Keep-alive resumes only when the task is both visible and focused. For example,
            // visible=true with focus=false pauses it, yet the switcher is told the page is
            // visible and the kit is moved to the foreground.
            if (isVisible && isFocus) {
                keepAliveHelper.resume()
            } else {
                keepAliveHelper.pause()
            }
            kitViewPageSwitcher.updateVisibleStates(isVisible)

            if (isVisible) {
                KitRunningTimeManager.foregroundKit()
            } else {
                KitRunningTimeManager.backgroundKit()
            }
        }
    }

    override fun appStateChange(event: ActionEvent) {
        LogUtils.i(TAG, "appStateChange: $event")
    }

    // 流体窗返回事件
    override fun onBackEvent() {
        onBackClick()
    }

    // 仅打印日志
    override fun foldSwitchKit(isFold: Boolean) {
        LogUtils.i(TAG, "foldSwitchKit: $isFold")
    }


    override fun windowStateChange(code: WindowState) {
        LogUtils.i(TAG, "windowStateChange: $code")
        // Window-state codes are forwarded unchanged to the page switcher.
        kitViewPageSwitcher.changePageState(code)
    }

    /**
     *  查询当前kitview的attach状态
     */
    fun getKitViewAttachState(): MutableStateFlow<Boolean> {
        // Returns the same flow instance the controller writes, so collectors see every later
        // attach or detach.
        return isKitAttached
    }

    /**
     *  查询当前kitview的可见性状态
     */
    fun getKitViewVisibleState(): MutableStateFlow<Boolean> {
        return isKitVisible
    }

    /**
     *  获取当前kitview的通用信息
     *  - kit_panel_state：kitview是否已挂载
     *  - kit_panel_width/kit_panel_height：存在panel尺寸时有效，表示panel的宽高
     */
    fun getKitViewInfo(): Bundle {

        val bundle = Bundle().apply {
            putBoolean("kit_panel_state", isKitAttached.value)
        }

        // Size keys are added only when the switcher reports a panel size: the pair's first value
        // is the width and its second is the height.
        kitViewPageSwitcher.getCurrentKitPanelSize()?.let {
            bundle.putInt("kit_panel_width",it.first)
            bundle.putInt("kit_panel_height",it.second)
        }

        LogUtils.i(TAG, "getKitViewInfo, bundle: $bundle")

        return bundle
    }

    /**
     *  释放流体窗焦点
     */
    fun releaseFocus() {
        // Only keep-alive is released; the root layout stays attached.
        keepAliveHelper.releaseAlive()
    }

    /**
     *  设置流体窗焦点：true 恢复保活，false 暂停保活
     */
    fun setFlexibleFocus(gainFocus: Boolean) {
        if (gainFocus) {
            keepAliveHelper.resume()
        } else {
            keepAliveHelper.pause()
        }
    }

    /**
     * 设置屏幕常亮/灭屏
     */
    fun keepScreenOn(isKeepScreenOn: Boolean) {
        LogUtils.i(TAG, "keepScreenOn, $isKeepScreenOn")
        if (isKeepScreenOn) {
            keepAliveHelper.keepScreenOn()
        } else {
            keepAliveHelper.keepScreenOff()
        }
    }

    override fun onClickBackground() {
        LogUtils.i(TAG, "onClickBackground")
        exitAllKitView()
    }

    /**
     *  设置保活回调
     */
    fun setKitPanelPageStateListener(listener: KitPanelPageStateListener?) {
        keepAliveHelper.setKitPanelPageStateListener(listener)
    }

    /**
     *  回传 newConfig 并进行切换
     *  @param newConfig 包含大小折叠屏信息
     */
    fun setNewConfiguration(newConfig: Configuration) {
        // 判断flexibleRootLayout是否有子view，如果未添加子view，可以认为当前流体窗未初始化，不需要走添加流程
        if (flexibleRootLayout.childCount == 0) {
            LogUtils.w(TAG, "root layout no flexible is attached!")
            return
        }
        kitViewPageSwitcher.setNewConfiguration(newConfig)
    }

    /**
     *  把 kitview 从流体窗上取下并释放保活；kit 本身不销毁
     */
    fun dismissKitView() {
        ContextProvider.ioScope.launch {
            // Unlike exitAllKitView, this path neither closes nor destroys the kit in
            // KitRunningTimeManager and is not guarded by the exit flag.
            kitViewPageSwitcher.removeKitView(false)
            ensureRootFlexibleRemoved()
            keepAliveHelper.releaseAlive()
        }
    }

    override fun onCloseClick() {
        LogUtils.i(TAG, "onCloseClick")
        exitAllKitView()
    }

    override fun onBackClick() {

        ContextProvider.ioScope.launch {

            LogUtils.d(TAG, "[back-kitView] start show kitView")

            // When an embedded page is on top, back closes the whole kit instead of popping one
            // page.
            if (kitViewPageSwitcher.isKitViewEmbeddedShowing) {
                LogUtils.i(TAG, "[back-kitView] top is embedded, exit!")
                exitAllKitView()
                return@launch
            }

            // The root is re-attached first, moving it to the current flexible task if needed, so
            // the previous page can be shown.
            val isRootAttached = ensureRootFlexibleAdded()

            LogUtils.d(TAG, "[back-kitView] root is attached=$isRootAttached")

            if (!isRootAttached) {
                LogUtils.d(TAG, "[back-kitView] root is not attach, exit!")
                // If the root cannot be attached, the kit is destroyed rather than navigating
                // back.
                KitRunningTimeManager.destroyCurKit()
                return@launch
            }

            // The current page is removed from the view first, then popped from the runtime stack,
            // so the peek below sees the previous page.
            kitViewPageSwitcher.removeKitView()
            KitRunningTimeManager.backKitView()

            val kitViewStack = KitRunningTimeManager.kitViewStack
            if (!kitViewStack.isEmpty()) {
                val topKitView = kitViewStack.peek()
                LogUtils.d(TAG, "onBackClick, top kit view=$topKitView")
                topKitView?.let {
                    // showKitView launches a separate coroutine, which runs
                    // ensureRootFlexibleAdded again before switching.
                    showKitView(topKitView)
                } ?: KitRunningTimeManager.destroyCurKit()
                return@launch
            }

            // With an empty stack, the root is detached and keep-alive released before the kit is
            // destroyed. This is similar to exitAllKitView, but without closeKitView or the exit
            // guard.
            ensureRootFlexibleRemoved()
            keepAliveHelper.releaseAlive()
            KitRunningTimeManager.destroyCurKit()

        }
    }

    override fun onPreClearActivity() {
        LogUtils.i(TAG, "on activity pre clear, resume alive")
        // Keep-alive resumes before the panel activity is cleared, so the flexible window stays
        // alive while control returns to it.
        keepAliveHelper.resume()
    }

    override fun onActivityCleared() {
        LogUtils.i(TAG, "on activity finished, back flexible")
        val curStack = KitRunningTimeManager.kitViewStack
        // With nothing left on the stack there is no page to return to, so the kit is destroyed.
        // Otherwise the top page is re-shown and the controller stops receiving panel results.
        if (curStack.isEmpty()) {
            LogUtils.w(TAG, "kit view stack is empty")
            KitRunningTimeManager.destroyCurKit()
            KitEventBus.unregister(this)
            return
        }
        // The top page is shown again through showKitView, which re-attaches the root if the
        // activity's launch had detached it.
        val topKitView = curStack.peek()
        showKitView(topKitView)
        KitEventBus.unregister(this)
    }

    override fun onActivityDisplay() {

    }

    /**
     * 启动kit内部的特定页面
     * @param callPackage 调用方包名，用于查找其所在任务
     * @param fragmentAndParams kit内部页面的类及其参数
     */
    fun showKitFragmentWithParams(callPackage: String, fragmentAndParams: Pair<Class<*>, Bundle>) {
        ContextProvider.ioScope.launch {
            val fragment = fragmentAndParams.first
            LogUtils.d(TAG, "[show-activity] fragment=$fragment")
            val intent = Intent(context, SummaryKitPanelActivity::class.java).apply {
                putExtra("start_fragment_class", fragment)
                putExtra("start_fragment_params", fragmentAndParams.second)
            }
            // Only a positive task id is treated as a found task.
            val taskId = PackageUtils.getTaskId(callPackage)
            LogUtils.i(TAG, "showKitFragmentWithParams taskId:$taskId")
            // The activity is started inside the caller's task only when a task is found and the
            // router is connected. The controller still registers for the panel's results even if that start throws.
            if(taskId > 0 &&
                RouterServiceLocator.getInstance().getRouter()?.isConnected() == true){
                try {
                    FlexibleWindowManager.getInstance().startActivityInTask(intent, taskId)
                }catch (e: Throwable){
                    LogUtils.e(TAG, "showKitFragmentWithParams startActivityInTask error:${e}")
                }
                // Registration happens only on the in-task branch; the fallback launch below never
                // subscribes to the panel's results.
                KitEventBus.register(this@WindowController)
                LogUtils.i(TAG, "[show-activity] $intent")
            }else{
                LogUtils.w(TAG, "showKitFragmentWithParams taskId is null")
                // The fallback starts the panel activity in a new task, which requires
                // FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

        }
    }
}
