/*
 * Transparent placeholder Activity that FloatViewManager.connect2Service launches when another app
 * is on top. It finishes and removes its task 100 ms after each resume, and it is registered with
 * CommonUtil's activity list for its lifetime.
 */
package com.coloros.accessibilityassistant.floatpanel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ThreadUtils

/**
 * <b>Description:</b> 透明占位Activity
 *
 * Activity在onResume后100ms自行结束并移除任务。
 */
class ForegroundActivity : Activity() {

    // 结束Activity并移除任务
    private val finishAction: () -> Unit = {
        finishAndRemoveTask()
    }

    /**
     * 创建空白占位布局并注册到全局Activity管理列表
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_placeholder)
        // 注册到全局管理列表
        CommonUtil.addActivity(this)
        AppLog.debug(TAG, "onCreate()")
    }

    /**
     * Activity销毁时注销全局管理列表
     */
    override fun onDestroy() {
        super.onDestroy()
        ThreadUtils.postToMain { finishAction() }
        CommonUtil.removeActivity(this)
    }

    /**
     * 启动后延迟100ms自动结束
     */
    override fun onResume() {
        super.onResume()
        // Each resume queues the finish, so the Activity leaves shortly after appearing.
        ThreadUtils.postToMainDelayed(100L) {
            finishAction()
        }
    }

    companion object {
        private const val TAG = "ForegroundActivity"

        /**
         * 拉起ForegroundActivity
         */
        fun launch() {
            val context = AccessibilityApplication.sContext
            // NEW_TASK is needed when starting from the application context; CLEAR_TASK starts it
            // in a fresh task.
            val launchIntent = Intent(context, ForegroundActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            AccessibilityApplication.sContext.startActivity(launchIntent)
        }
    }
}
