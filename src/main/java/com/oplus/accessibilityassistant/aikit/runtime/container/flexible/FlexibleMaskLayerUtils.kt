/*
 * Wraps a platform flexible-window controller so that a full-screen view can be attached as a mask
 * over another app's task, and later detached, relaid out or queried. The controller singleton is
 * fetched and initialised by reflection once, the first time this object is touched. If that
 * fails, the calls that check controllerInstance return null or false, or do nothing. Callers
 * first run refreshFlexibleTaskInfo to cache a package's running task, which
 * attachViewToFocusAppTask and getSurfaceControl then read. The TaskInfo that attach returns can
 * be passed to detachView, reLayoutView and isAttached, and every reflective failure is logged
 * instead of thrown.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.SurfaceControl
import android.view.View
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.oplus.flexiblewindow.FlexibleAttachViewToTaskController
import java.lang.reflect.Method

object FlexibleMaskLayerUtils {

    private const val TAG = "FlexibleMaskLayerUtils"


    /**
     * Bundle key of the attach blur state.
     */
    private const val KEY_FLEXIBLE_TASK_OF_ATTACH_BLUR = "androidx.activity.task.attach.blur"

    private const val CONTROLLER_CLASS = "com.oplus.flexiblewindow.FlexibleAttachViewToTaskController"

    /**
     * Shared cache written only by refreshFlexibleTaskInfo; it stays null until that runs, and
     * attaching refuses to proceed while it is null.
     */
    private var currentTaskInfo: ActivityManager.RunningTaskInfo? = null

    private val  controllerClass: Class<*> = FlexibleAttachViewToTaskController::class.java

    /**
     * Holds the controller singleton once the static init block succeeds; it stays null if
     * getInstance or init threw.
     */
    private var controllerInstance: Any? = null

    private const val METHOD_GET_INSTANCE = "getInstance"

    private const val METHOD_INIT = "init"

    private const val METHOD_GET_ATTACH_LEASH = "getAttachLeash"

    /**
     * Values read from the bundle under KEY_FLEXIBLE_TASK_OF_ATTACH_BLUR; isAttached compares only
     * against FLEXIBLE_TASK_HAS_ATTACH_BLUR.
     */
    private const val FLEXIBLE_TASK_HAS_DETACH_BLUR = 0

    private const val FLEXIBLE_TASK_ATTACH_BLUR_REQ = 1

    private const val FLEXIBLE_TASK_HAS_ATTACH_BLUR = 2

    /**
     * Runs once on first access to the object, before any method body, so every later call sees
     * the final controllerInstance.
     */
    init {
        try {
            LogUtils.d(TAG, "start FlexibleAttachViewToTaskController cls init")
            val method = controllerClass.getDeclaredMethod(METHOD_GET_INSTANCE)
            method.isAccessible = true
            controllerInstance = method.invoke(null)

            val init = controllerClass.getDeclaredMethod(METHOD_INIT)
            init.isAccessible = true
            init.invoke(controllerInstance)
            LogUtils.d(TAG, "end FlexibleAttachViewToTaskController cls init, success")
        } catch (t: Throwable) {
            // Reflective invoke wraps the callee's exception, so the underlying error is in cause;
            // it is null when getDeclaredMethod itself fails.
            LogUtils.e(TAG, "cls init err:${t.cause}")
        }
    }

    /**
     * 为当前焦点应用的activity添加遮罩
     */
    @JvmStatic
    fun attachViewToFocusAppTask(
        context: Context,
        view: View,
        observer: FlexibleAttachViewToTaskController.ITaskInfoObserver
    ): TaskInfo? {
        try {
            val taskInfo = currentTaskInfo
            // Without a prior refreshFlexibleTaskInfo there is no task to mask, so null is
            // returned without touching the controller.
            if (taskInfo == null) {
                LogUtils.w(TAG, "task info is null!")
                return null
            }
            // 使用第一个Display创建context
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // An empty display array throws here; the catch below logs it and the method returns
            // null.
            val primaryDisplay = displayManager.displays[0]
            val displayContext = context.createDisplayContext(primaryDisplay)
            LogUtils.d(TAG, "context type: $displayContext.")

            val intent = taskInfo.baseIntent
            val taskId = taskInfo.taskId
            val params = Bundle()
            // An empty Bundle is passed as the extra options; taskInfo is returned only when the
            // reflective call completed without throwing.
            val res = attachViewToTask(displayContext, intent, taskId, view, params, observer)
            if (res) {
                return taskInfo
            }
        } catch (t: Throwable) {
            LogUtils.e(TAG, "start err:${t.message}")
        }
        return null
    }

    /**
     * 为应用的activity添加遮罩
     */
    @JvmStatic
    private fun attachViewToTask(
        context: Context,
        intent: Intent,
        taskId: Int, view: View, bundle: Bundle?,
        observer: FlexibleAttachViewToTaskController.ITaskInfoObserver? = null
    ): Boolean {
        // Guards against a failed static initialisation, so no reflection is attempted without a
        // controller.
        if (controllerInstance == null) {
            return false
        }
        try {
            LogUtils.i(TAG, "start attach view to task")
            val method = controllerClass.getDeclaredMethod(
                "attachViewToTask",
                Context::class.java,
                Intent::class.java,
                Int::class.java,
                View::class.java,
                WindowManager.LayoutParams::class.java,
                Bundle::class.java,
                FlexibleAttachViewToTaskController.ITaskInfoObserver::class.java
            )
            method.isAccessible = true
            // Fresh layout params sized MATCH_PARENT in both directions, so the view covers the
            // whole task.
            val params = WindowManager.LayoutParams()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            method.invoke(controllerInstance, context, intent, taskId, view, params, bundle, observer)
            LogUtils.i(TAG, "attach view to task success")
            return true;
        } catch (t: Throwable) {
            t.printStackTrace()
            LogUtils.e(TAG, "attachViewToTask err:${t.message}")
        }
        return false
    }

    /**
     *
     * 关闭一个 flexible task 遮罩
     */
    @JvmStatic
    fun detachView(taskInfo: TaskInfo) {
        if (controllerInstance == null) {
            return
        }
        try {
            val method = controllerClass.getDeclaredMethod("detachViewFromTask", Int::class.java, Intent::class.java)
            method.invoke(controllerInstance, taskInfo.taskId, taskInfo.baseIntent)
            LogUtils.i(TAG, "detach view from task success,$taskInfo")
        } catch (t: Throwable) {
            LogUtils.e(TAG, "detachByTaskId err:${t.message}")
        }
    }

    /**
     * 重新计算应用activity响应大小
     */
    @JvmStatic
    fun reLayoutView(taskInfo: TaskInfo) {
        if (controllerInstance == null) {
            return
        }
        try {
            val method = controllerClass.getDeclaredMethod("relayoutView")
            method.invoke(controllerInstance)
            LogUtils.i(TAG, "relayout view from task success,$taskInfo")
        } catch (t: Throwable) {
            LogUtils.e(TAG, "relayout err:${t.message}")
        }
    }

    /**
     * 判断当前是否已添加遮罩
     */
    @JvmStatic
    fun isAttached(taskInfo: TaskInfo): Boolean {
        val bundle = getAttachBundle(taskInfo)
        // A null bundle gives null, and a bundle without the key gives 0
        // (FLEXIBLE_TASK_HAS_DETACH_BLUR). Either way the comparison below yields false; only a
        // stored 2 yields true.
        val value = bundle?.getInt(KEY_FLEXIBLE_TASK_OF_ATTACH_BLUR)
        LogUtils.d(TAG, "get attached bundle is $value")
        return value == FLEXIBLE_TASK_HAS_ATTACH_BLUR
    }

    /**
     * 获取遮罩状态
     */
    @JvmStatic
    private fun getAttachBundle(taskInfo: TaskInfo): Bundle? {
        try {
            val method = controllerClass.getDeclaredMethod(
                "getAttachBundle",
                Intent::class.java, Int::class.java
            )
            val bundle = method.invoke(controllerInstance, taskInfo.baseIntent, taskInfo.taskId)
            LogUtils.i(TAG, "getAttachBundle success,$bundle")
            // A safe cast, so a result that is not a Bundle becomes null rather than throwing.
            return bundle as? Bundle?
        } catch (t: Throwable) {
            LogUtils.e(TAG, "relayout err:${t.message}")
        }
        return null
    }

    @JvmStatic
    fun refreshFlexibleTaskInfo(context: Context, callPackage: String) {
        LogUtils.i(TAG, "refreshFlexibleTaskInfo   callPackage:$callPackage")
        // Overwrites the cache even with a null result, which clears any earlier task for later
        // attach and leash calls.
        currentTaskInfo = PackageUtils.getRunningTaskInfo(context, callPackage)
    }

    @JvmStatic
    fun getCurrentFlexibleTaskInfo(): ActivityManager.RunningTaskInfo? {
        return currentTaskInfo
    }

    @JvmStatic
    fun getSurfaceControl(): SurfaceControl? {
        if (controllerInstance == null) {
            return null
        }
        try {
            var method: Method? = null
            var obj: Any? = null
            // The intent is null when no task info is cached; it is passed through as is, together
            // with a fixed task id of -1.
            val intent = currentTaskInfo?.baseIntent
            // getMethod finds only public methods, unlike the getDeclaredMethod lookups elsewhere
            // in this object.
            method = controllerClass.getMethod(METHOD_GET_ATTACH_LEASH, Intent::class.java, Int::class.java)
            obj = method?.invoke(controllerInstance, intent , -1)
            val surfaceControl: SurfaceControl? = obj as? SurfaceControl
            LogUtils.i(TAG, "getSurfaceControl success")
            return surfaceControl
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getSurfaceControl error " + e.message)
        }
        return null
    }


    @JvmStatic
    fun init(context: Context) {
        // Only re-initialises an existing controller with the application context; it cannot
        // recover a failed static init.
        if (controllerInstance == null) {
            return
        }
        try {
            val init = controllerClass.getDeclaredMethod(METHOD_INIT, Context::class.java)
            init.isAccessible = true
            // applicationContext is used, so the controller does not keep a reference to the
            // caller's Activity or other short-lived context.
            val ret = init.invoke(controllerInstance, context.applicationContext)
            LogUtils.d(TAG, "init result = $ret")
        } catch (t: Throwable) {
            LogUtils.e(TAG, "init err:${t.message}")
        }
    }
}
