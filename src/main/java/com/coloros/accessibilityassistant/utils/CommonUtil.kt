/*
 * Keeps a process-wide list of activities that callers add and remove themselves, and answers a
 * few device-state queries. finishAllActivities finishes every listed activity and empties the
 * list, and isOnlyForegroundActivity reads the same list. The top-activity and children-mode
 * getters read platform state on each access and store nothing.
 */
package com.coloros.accessibilityassistant.utils

import android.app.Activity
import android.app.OplusActivityManager
import android.content.ComponentName
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import java.util.concurrent.CopyOnWriteArrayList

object CommonUtil {
    /**
     * Because this is a copy-on-write list, the loops below iterate a snapshot and are not
     * disturbed if finish() leads to removeActivity during the loop.
     */
    private val activityStack: CopyOnWriteArrayList<Activity> = CopyOnWriteArrayList()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    @JvmStatic
    fun finishAllActivities() {
        try {
            for (activity in activityStack) {
                activity.finish()
            }
            activityStack.clear()
        } catch (e: Throwable) {
            AppLog.error("CommonUtil", "finishAllActivity : exception = ${e.message}")
        }
    }

    @JvmStatic
    fun isOnlyForegroundActivity(): Boolean {
        var onlyForeground = true
        if (activityStack.isNotEmpty()) {
            for (activity in activityStack) {
                // The class comparison is exact, so a subclass of ForegroundActivity counts as a
                // different activity; an empty list yields true.
                if (activity.javaClass != ForegroundActivity::class.java) {
                    onlyForeground = false
                    break
                }
            }
        }
        return onlyForeground
    }

    val topComponentName: ComponentName?
        get() {
            var componentName: ComponentName? = null
            val oplusActivityManager = OplusActivityManager()
            try {
                // Returns null if the platform call throws.
                componentName = oplusActivityManager.topActivityComponentName
            } catch (e: Throwable) {
                AppLog.error("CommonUtil", "getTopComponentName : exception = ${e.message}")
            }
            return componentName
        }

    val isChildrenModeOn: Boolean
        get() {
            // A missing setting reads as 0, so only a stored 1 reports on.
            val serverValue =
                Settings.Global.getInt(AccessibilityApplication.sContext.contentResolver,
                    "children_mode_on", 0)
            return serverValue == 1
        }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }
}
