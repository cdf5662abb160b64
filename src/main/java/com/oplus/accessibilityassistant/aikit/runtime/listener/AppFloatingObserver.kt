/*
 * Forwards changes in the set of visible tasks from OplusActivityTaskManager to one
 * caller-supplied callback. Registering stores the callback first. It then removes any earlier
 * registration of the single lazily built listener before adding that listener again, so repeated
 * calls leave one registration that uses the newest callback. On each visible-task change the
 * listener passes the list to the stored callback as it is, which may be null.
 */
package com.oplus.accessibilityassistant.aikit.runtime.listener

import android.app.ActivityManager.RunningTaskInfo
import android.app.OplusActivityTaskManager
import android.os.RemoteException
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.oplus.app.OplusTaskInfoChangeListener

object AppFloatingObserver {
    private const val TAG = "AppFloatingObserver"
    private const val TYPE_TASK_NUM_CHANGED = 1
    private const val TYPE_TASK_POSITION_CHANGED = 2
    /**
     * Set by registerTaskInfoChangeListener before the listener is registered. Each call replaces
     * the previous callback rather than adding to it.
     */
    private lateinit var callback: (list: MutableList<RunningTaskInfo>?) -> Unit

    /**
     * Created on first access and then reused, so unregistering passes the same object that was
     * registered.
     */
    private val oplusTaskInfoChangeListener: OplusTaskInfoChangeListener by lazy {
        object : OplusTaskInfoChangeListener() {
            override fun onVisibleTasksInfoChange(list: MutableList<RunningTaskInfo>?) {
                super.onVisibleTasksInfoChange(list)
                LogUtils.i(TAG, "onVisibleTasksInfoChange")
                callback.invoke(list)
            }
        }
    }

    @JvmStatic
    fun registerTaskInfoChangeListener(callback:(list: MutableList<RunningTaskInfo>?)->Unit) {
        this.callback = callback
        // Removing the listener first keeps a second register call from adding it twice.
        this.unregisterTaskInfoChangeListener()
        val instance = OplusActivityTaskManager.getInstance()
        try {
           // The two flags combine to 3 (1 or 2), which asks for both task-count and task-position
           // changes.
           instance.registerTaskInfoChangeListener(oplusTaskInfoChangeListener,
               TYPE_TASK_NUM_CHANGED or TYPE_TASK_POSITION_CHANGED
               ,0)
        } catch (re: RemoteException) {
            LogUtils.e(TAG, "registerTaskInfoChangeListener RemoteException:$re")
        } catch (ne: NoSuchMethodError) {
            LogUtils.e(TAG, " no registerTaskInfoChangeListener:$ne")
        }
    }

    fun unregisterTaskInfoChangeListener() {
            val instance = OplusActivityTaskManager.getInstance()
            try {
                // The result is only logged and is not checked.
                val rlt = instance.unregisterTaskInfoChangeListener(oplusTaskInfoChangeListener)
                LogUtils.i(TAG, " unregisterTaskInfoChangeListener rlt:$rlt")
            } catch (e: RemoteException) {
                LogUtils.e(TAG, " unregisterTaskInfoChangeListener RemoteException:$e")
            }
    }

}
