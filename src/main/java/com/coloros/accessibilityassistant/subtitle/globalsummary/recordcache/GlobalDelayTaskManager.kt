/*
 * Keeps at most one pending callback per DelayTaskType in a process-wide concurrent map. Callers
 * register a TaskContent, then later call checkAndInvokeDelayTask with a predicate over the stored
 * Bundle. The task runs and is dropped only when the predicate passes; otherwise it stays
 * registered for a later check.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache

import android.os.Bundle
import com.coloros.accessibilityassistant.utils.AppLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 描述：延时任务管理类
 */
object GlobalDelayTaskManager {
    private const val TAG = "GlobalDelayTaskManager"

    private val taskMap = ConcurrentHashMap<DelayTaskType, TaskContent>()

    /**
     *   注册任务
     */
    fun registerTask(task: DelayTaskType, taskContent: TaskContent) {
        // Registering a type that already has a task replaces the earlier one.
        taskMap[task] = taskContent
    }

    /**
     * 检查延时任务并执行
     */
    fun checkAndInvokeDelayTask(task: DelayTaskType, condition: (Bundle?) -> Boolean, action: (() -> Unit)? = null) {
        // An exception from taskFunction or action propagates before the remove, which leaves the
        // entry registered.
        taskMap[task]?.let { content ->
            AppLog.info(TAG, "checkAndInvokeDelayTask, task = $task, param = ${content.taskParam}")
            if (condition(content.taskParam)) {
                AppLog.info(TAG, "checkAndInvokeDelayTask, invoke task")
                content.taskFunction()
                action?.invoke()
                taskMap.remove(task)
            }
        }
    }

    fun isTaskMapEmpty(): Boolean = taskMap.isEmpty()

    /**
     *  删除任务
     */
    fun removeTask(task: DelayTaskType) {
        taskMap.remove(task)
    }

    data class TaskContent(val taskParam: Bundle? = null, val taskFunction: () -> Unit)

    enum class DelayTaskType {
        CLOSE_ALL,

        RESUME_RECORD
    }
}
