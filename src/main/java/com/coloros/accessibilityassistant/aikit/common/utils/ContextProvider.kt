/*
 * Keeps one process-wide themed application context and three supervisor-backed coroutine scopes
 * for the IO, default and main dispatchers, plus a handler that only logs uncaught coroutine
 * errors. initContextIfNeeded must run before appContext is read, or the lateinit property throws,
 * and later calls leave the first value in place. launchInBackground sends a task through
 * mainScope, the exception handler and runSafely, so a failing task is logged instead of crashing
 * the process.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logError
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logInfo
import android.content.Context
import android.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.garberex.appcompat.theme.COUIThemeOverlay
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * ContextProvider
 *  提供获取全局作用域的CoroutineScope 和获取全局上下文的 Context。
 *  不要持有 Activity，WindowManager，View 等引用。
 */
object ContextProvider {

    private const val TAG = "ContextProvider"

    /**
     * 获取全局上下文的 Context。
     *  使用时要先调用 initContextIfNeeded 方法
     */
    @JvmStatic
    lateinit var appContext: Context
        /**
         * Only initContextIfNeeded assigns it, so readers see the first themed wrapper for the
         * life of the process.
         */
        private set


    /**
     * 使用全局上下文和IO线程的Dispatchers的CoroutineScope。
     */
    @JvmStatic
    val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 使用全局上下文和后台线程的Dispatchers的CoroutineScope。
     */
    @JvmStatic
    val defaultScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)


    /**
     * 使用全局上下文和主线程的Dispatchers的CoroutineScope。
     */
    @JvmStatic
    val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * 协程全局异常处理器
     */
    @JvmStatic
    val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Only the message is logged, without the stack trace, and the exception is not rethrown.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // 记录未捕获的异常
            logError("CoroutineError", "Uncaught exception in coroutine: ${exception.message}")
        }
    }

    /**
     * 执行传入的函数，并捕获任何可能抛出的异常。
     * @param task 一个没有返回值的函数，可能会抛出异常。
     */
    @JvmStatic
    fun runSafely(task: () -> Unit) {
        invokeSafely(task)
    }

    /**
     * 保证执行传入的函数，捕获其可能抛出的异常。
     * @param task 一个没有返回值的函数，可能会抛出异常。
     */
    @JvmStatic
    private fun invokeSafely(task: () -> Unit) {
        runCatching {
            task()
        }.onFailure {
            // The log records the lambda's class rather than the exception itself.
            logError(TAG,"execute unit task failed, ${task.javaClass}")
        }
    }

    /**
     * 在主线程作用域中安全地执行传入的函数。
     * @param task 一个无返回值的函数，将在 [mainScope] 中执行。
     */
    @JvmStatic
    fun launchInBackground(task: () -> Unit) {
        // The task runs on the main thread through Dispatchers.Main.immediate, which starts it at
        // once when the caller is already on the main thread and dispatches it there otherwise.
        mainScope.launch(exceptionHandler) {
            runSafely { task() }
        }
    }

    /**
     * 初始化 appContext 属性。
     * @param context 注意 传入的 context 需要是 Application 级别的 Context，不要持有 Activity，WindowManager，View 等引用。
     */
    @JvmStatic
    fun initContextIfNeeded(context : Context){
        // Once appContext holds a value, further calls do nothing, even when given a different
        // context.
        if (!isContextInitialized()) {
            logInfo(TAG, "initContextIfNeeded... $context")
            // 应用主题
            val themeContext = ContextThemeWrapper(context, R.style.AppTheme).also {
                it.setTheme(R.style.AppTheme)
                COUIThemeOverlay.getInstance().applyThemeOverlays(it)
            }
            appContext = themeContext
        }
    }

    /**
     * 检查 appContext 是否已初始化。
     */
    @JvmStatic
    fun isContextInitialized(): Boolean {
        return this::appContext.isInitialized
    }

}
