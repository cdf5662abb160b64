/*
 * Looks up apps and tasks: the top apps and top activity through OplusActivityManager, a running
 * task or top component matched by package or class name through ActivityManager.getRunningTasks,
 * a task id through OplusWindowManager's visible windows, and install state and label through
 * PackageManager. The object holds no mutable state, and the calls can be made in any order. Most
 * lookups catch the exceptions they expect and return null, 0 or false instead of throwing. The
 * task scans return the first task whose top activity matches, in the order the system lists them.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.app.ActivityManager
import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.view.OplusWindowManager
import com.oplus.app.OplusAppInfo

object PackageUtils {
    private const val TAG = "PackageUtils"

    private val noteAndDocumentPackages =
        listOf("com.coloros.note", "com.oneplus.note", "andes.oplus.documentsreader")
    private val notePackages = listOf("com.coloros.note", "com.oneplus.note")

    @JvmStatic
    fun getTopAppInfos(): List<OplusAppInfo>? {
        return try {
            // A null result marks a failed query, which is distinct from an empty list.
            OplusActivityManager().allTopAppInfos
        } catch (e: Exception) {
            LogUtils.e(TAG, "getAllTopAppInfos, exception = $e")
            null
        }
    }

    /**
     * 获取 RunningTaskInfo
     *
     * @param context     context
     * @param packageName 包名
     * @return 对应的 RunningTaskInfo
     */
    @JvmStatic
    fun getRunningTaskInfo(context: Context, packageName: String): ActivityManager.RunningTaskInfo? {
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE removes the count cap, so every task the system returns is scanned.
            val runningTasks = activityManager.getRunningTasks(Int.MAX_VALUE)
            LogUtils.d(TAG, "getRunningTaskInfo runningTasks.size: " + runningTasks.size)
            for (runningTaskInfo in runningTasks) {
                val componentName = runningTaskInfo.topActivity
                // A task with a null topActivity compares null with a non-null name and is
                // skipped.
                if (componentName?.packageName == packageName) {
                    val mTaskId = runningTaskInfo.taskId
                    LogUtils.i(
                        TAG, "getRunningTaskInfo: " + runningTaskInfo +
                                ", taskId: " + mTaskId
                    )
                    return runningTaskInfo
                }
            }
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "getRunningTaskInfo fail, $e")
        }
        return null
    }

    /**
     * 根据className获取 RunningTaskInfo
     *
     * @param context     context
     * @param className 窗口类名
     * @return 对应的 RunningTaskInfo
     */
    @JvmStatic
    fun getRunningTaskInfoByClassName(context: Context, className: String): ActivityManager.RunningTaskInfo? {
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningTasks = activityManager.getRunningTasks(Int.MAX_VALUE)
            LogUtils.d(TAG, "getRunningTaskInfoByClassName runningTasks.size: " + runningTasks.size)
            for (runningTaskInfo in runningTasks) {
                val componentName = runningTaskInfo.topActivity
                // Matches the full class name of the top activity, and the first matching task
                // wins even if later tasks share that class.
                if (componentName?.className == className) {
                    val mTaskId = runningTaskInfo.taskId
                    LogUtils.i(
                        TAG, "getRunningTaskInfoByClassName: " + runningTaskInfo +
                                ", taskId: " + mTaskId
                    )
                    return runningTaskInfo
                }
            }
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "getRunningTaskInfoByClassName fail, $e")
        }
        return null
    }

    @JvmStatic
    fun getTaskId(packageName: String): Int {
        try {
            // Windows with no componentName are skipped; the first visible window of the package
            // supplies the task id.
            val infoList = OplusWindowManager().getAllVisibleWindowInfo()
            for (info in infoList) {
                if (info.componentName != null && info.packageName == packageName) {
                    LogUtils.d(TAG, "packageName: " + info.packageName)
                    return info.taskId
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getTaskId error: $e")
        }
        // 0 is returned both when no window matches and when the query throws.
        return 0
    }

    @JvmStatic
    fun getTopComponentName(): ComponentName? {
        val oplusActivityManager = OplusActivityManager()
        return try {
            oplusActivityManager.topActivityComponentName
        } catch (e: Exception) {
            LogUtils.e(TAG, "getTopComponentName, exception = $e")
            null
        }
    }

    /**
     * 使用此方法获取的是包名对应任务栈顶的窗口
     *
     * @param context 上下文
     * @param packageName 包名
     * @return ComponentName
     */
    @JvmStatic
    fun getTopComponentNameByPackageName(context: Context, packageName: String): ComponentName? {
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskList = activityManager.getRunningTasks(Int.MAX_VALUE)
            LogUtils.d(TAG, "getTopComponentName runningTasks.size: " + taskList.size)
            for (runningTaskInfo in taskList) {
                val cn = runningTaskInfo.topActivity
                if (cn != null && cn.packageName == packageName) {
                    // Builds a new ComponentName from the package and class, so the caller does
                    // not receive the task info's own instance.
                    val componentName = ComponentName(cn.packageName, cn.className)
                    LogUtils.i(TAG, "getTopComponentNameByPackageName: $componentName")
                    return componentName
                }
            }
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "getTopComponentNameByPackageName fail, $e")
        }
        return null
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        try {
            // An uninstalled package makes getPackageInfo throw NameNotFoundException, which leads
            // to the false return below.
            return context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {

        }
        return false
    }

    @JvmStatic
    fun loadPackageLabel(context: Context, pkgName: String?): String? {
        // A null or empty name returns null before PackageManager is touched.
        if (pkgName.isNullOrEmpty()) return null

        // Starts as the package name, so a failed lookup returns that name, for example
        // "com.example.app" instead of a label.
        var appName: String = pkgName
        try {
            val pm = context.getPackageManager()
            appName =
                pm.getPackageInfo(pkgName, 0).applicationInfo?.loadLabel(pm).toString()
        } catch (e: Throwable) {
            LogUtils.e(TAG, "loadPackageLabel : exception = ${e.message}")
        }
        return appName
    }
}
