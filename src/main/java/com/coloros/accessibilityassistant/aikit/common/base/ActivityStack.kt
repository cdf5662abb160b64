/*
 * Keeps a process-wide list of live activities that base activities add on create and remove on
 * destroy, so finishAll can close every tracked one at once.
 */
package com.coloros.accessibilityassistant.aikit.common.base

import android.app.Activity
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

object ActivityStack {

    /**
     * Copy-on-write, so the forEach in finishAll walks a snapshot and tolerates adds or removes
     * made while it iterates.
     */
    private val activities = CopyOnWriteArrayList<Activity>()

    @JvmStatic
    fun isEmpty(): Boolean {
        return activities.isEmpty()
    }

    @JvmStatic
    fun push(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun pop(activity: Activity) {
        activities.remove(activity)
    }

    @JvmStatic
    fun finishAll() {
        runCatching {
            activities.forEach(Activity::finish)
            activities.clear()
        }.onFailure {
            LogUtils.error("PanelCommonUtil", "finishAllActivity : exception = ${it.message}")
        }
    }
}
