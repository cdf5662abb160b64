/*
 * Hosts one fragment at a time in R.id.fragment_container, with the fragment class and arguments
 * supplied by a subclass from the launch intent. On a fresh start it notifies KitManager, calls
 * initData, and posts the first showFragment to the decor view so it runs after onCreate returns.
 * If no class comes back, the panel closes at once. Every shown page goes on the back stack under
 * one of two names, and the activity finishes when that stack empties. finish reports to
 * KitManager and removes the task when the task found for this class holds a single activity.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.activity

import android.app.ActivityManager
import android.content.res.Configuration
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.coloros.accessibilityassistant.aikit.common.base.BaseKitActivity
import com.coloros.accessibilityassistant.aikit.common.resources.R.anim
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.R
import kit.KitEventBus
import kit.KitManager

/**
 * 用于AI总结的面板Activity
 */
abstract class BaseSummaryKitPanelActivity : BaseKitActivity(), FragmentManager.OnBackStackChangedListener {
    companion object {
        private const val TAG = "BaseSummaryKitPanelActivity"
        private const val FRAGMENT_TAG_BACK_STACK = "kit-back-stack"
        private const val FRAGMENT_TAG_NO_BACK_STACK = "kit-not-back-stack"
    }

    /**
     * 获取启动面板的fragment class
     */
    abstract fun getFragmentClass(intent: Intent): Class<*>?

    /**
     * 获取启动面板的fragment参数
     */
    abstract fun getFragmentParams(intent: Intent): Bundle?

    /**
     * 初始化数据
     */
    abstract fun initData(intent: Intent)

    /**
     * Finishes only once the last entry is popped, so backing out of the first page closes the
     * panel rather than leaving an empty container.
     */
    override fun onBackStackChanged() {
        val backStackEntryCount: Int = supportFragmentManager.backStackEntryCount
        LogUtils.i(TAG, "backStackEntryCount=$backStackEntryCount")
        if (backStackEntryCount != 0) {
            return
        }
        finish()
    }

    /**
     * Runs KitManager.onPanelFinish first on either path. A null lookup or a task with more than
     * one activity finishes only this activity; otherwise finishAndRemoveTask drops the task. The
     * slide-out transition is applied in both cases.
     */
    override fun finish() {
        KitManager.onPanelFinish()
        val runningTaskInfo: ActivityManager.RunningTaskInfo? =
            PackageUtils.getRunningTaskInfoByClassName(this, this::class.java.kotlin.qualifiedName.toString())
        if (runningTaskInfo == null || runningTaskInfo.numActivities != 1) {
            LogUtils.i(TAG, "finish kit")
            super.finish()
        } else {
            LogUtils.i(TAG, "finish kit removeTask")
            finishAndRemoveTask()
        }
        overridePendingTransition(anim.anim_slide_in_bottom, anim.anim_slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.i(TAG, "onConfigurationChanged kit")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i(TAG, "onCreate: savedInstanceState is null=${savedInstanceState == null}")
        setContentView(R.layout.runtime_activity_container_layout)
        // A null savedInstanceState marks a fresh start; on recreation the fragment manager
        // restores its fragments itself, so onPanelCreate, initData and the first fragment are
        // skipped.
        if (savedInstanceState == null) {
            KitManager.onPanelCreate()
        }
        if (savedInstanceState == null) {
            initData(intent)
            val fragment = getFragmentClass(intent)
            val param: Bundle? = getFragmentParams(intent)
            LogUtils.d(TAG, "fragment:$fragment")
            if (fragment == null) {
                // 如果fragment为null，则关闭Activity
                LogUtils.w(TAG, "fragment is null")
                val currentPackageName: String = packageName
                val runningTaskInfo: ActivityManager.RunningTaskInfo? =
                    PackageUtils.getRunningTaskInfo(this, currentPackageName)
                // This lookup goes by package name, unlike finish(), which looks up by class name.
                // Both branches run KitManager.onPanelFinish, the else branch through the
                // overridden finish().
                if (runningTaskInfo != null && runningTaskInfo.numActivities == 1) {
                    KitManager.onPanelFinish()
                    finishAndRemoveTask()
                    overridePendingTransition(anim.anim_slide_in_bottom, anim.anim_slide_out_bottom)
                } else {
                    finish()
                }
            } else {
                // 首次加载，从actvity的decorView发送一条消息，进入队列尾部，等待onCreate执行完毕再执行fragment显示
                window.decorView.post { showFragmentDeferred(this, fragment, param) }
            }
        }
        // Registered on every creation, recreation included, and removed again in onDestroy.
        supportFragmentManager.addOnBackStackChangedListener(this)
        val activityRootView = findViewById<View>(R.id.activity_root_view)!!
        activityRootView.apply {
            // Insets are handled on the decor view; the apply block only supplies activityRootView
            // as the target for IME padding.
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v: View, windowInsets: WindowInsetsCompat ->
                applyWindowInsets(this, v, windowInsets)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "on destroy kit: isFinishing = $isFinishing")
        // onPanelDestroy is reported only for a real finish, not for a destroy that keeps the
        // activity alive, such as recreation.
        if (isFinishing) {
            KitManager.onPanelDestroy()
        }
        supportFragmentManager.removeOnBackStackChangedListener(this)
    }

    override fun onNewIntent(intent: Intent) {
        super<BaseKitActivity>.onNewIntent(intent)
        LogUtils.i(TAG, "on new intent")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.i(TAG, "on save instance state")
    }

    /**
     * 发送关闭事件并关闭Activity
     */
    protected fun closeActivity() {
        LogUtils.i(TAG, "activity close!")
        // Listeners on "activity_event_result" receive activity_on_close_clicked=true before
        // finish reports to KitManager.
        val bundle = Bundle()
        bundle.putBoolean("activity_on_close_clicked", true)
        KitEventBus.post("activity_event_result", bundle)
        finish()
    }

    /**
     * 显示 fragment
     *
     * @param fragment fragment 类
     * @param bundle fragment 数据类
     * @param showAddToBackStack 当前未使用
     */
    public fun showFragment(fragment: Class<*>, bundle: Bundle?, showAddToBackStack: Boolean) {
        // Committing a transaction on a finishing or destroyed activity would fail or be lost, so
        // the request is dropped.
        if (this.isFinishing || this.isDestroyed) {
            LogUtils.w(TAG, "Activity is finishing or destroyed, cannot show fragment")
            return
        }
        LogUtils.d(TAG, "show fragment:$fragment, bundle:$bundle")
        // The pop flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE: it pops the newest entry
        // named kit-not-back-stack and everything above it, and pops nothing if no such entry
        // exists. Any failure in popping or committing, such as a class that cannot be created as
        // a Fragment, is only logged.
        kotlin.runCatching {
            // 弹出不入返回栈的页面
            supportFragmentManager.popBackStack(
                FRAGMENT_TAG_NO_BACK_STACK,
                1
            )
            // 开始事务
            val transaction = supportFragmentManager.beginTransaction()
            // Arguments are enter, exit, pop-enter and pop-exit; returning to a page uses the
            // delayed slide-in. The replace swaps out the current fragment and tags the new one
            // with its class name.
            @Suppress("UNCHECKED_CAST")
            transaction.setCustomAnimations(
                anim.anim_slide_in_bottom,
                anim.anim_slide_out_bottom,
                anim.anim_slide_in_bottom_delay,
                anim.anim_slide_out_bottom
            )
                .setReorderingAllowed(true)
                .replace(R.id.fragment_container, fragment as Class<out Fragment>, bundle, fragment.name)
            // The entry is added either way. A null bundle or is_add_to_backstack=true names it
            // kit-back-stack, which stays; otherwise it becomes kit-not-back-stack, which the next
            // showFragment pops first.
            transaction.addToBackStack(
                if (bundle == null || bundle.getBoolean(
                        "is_add_to_backstack"
                    )
                )
                    FRAGMENT_TAG_BACK_STACK else
                    FRAGMENT_TAG_NO_BACK_STACK
            )
            // Commit is asynchronous; committing after state was saved throws
            // IllegalStateException, which the runCatching logs.
            transaction.commit()
        }.exceptionOrNull()?.let {
            LogUtils.e(TAG, it.stackTraceToString())
        }
    }

    private fun showFragmentDeferred(
        activity: BaseSummaryKitPanelActivity,
        clazz: Class<*>,
        bundle: Bundle?
    ) {
        // The true passed here is ignored by showFragment; the back-stack name comes from the
        // bundle.
        activity.showFragment(clazz, bundle, true)
    }

    private fun applyWindowInsets(
        activityRootView: View,
        v: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The left, bottom and right system-bar insets become decor view margins when its layout
        // params support margins; the top is left as is.
        val systemBars = windowInsets.systemWindowInsets
        val lp = v.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.apply {
                this.leftMargin = systemBars.left
                this.bottomMargin = systemBars.bottom
                this.rightMargin = systemBars.right
            }
            v.layoutParams = lp
        }

        // The IME bottom inset falls back to 0 when platform insets are unavailable. A positive
        // value pads the root's bottom so content sits above the keyboard; 0 resets all four
        // paddings.
        val imeInsets = windowInsets.toWindowInsets()?.getInsets(WindowInsets.Type.ime())?.bottom ?: 0
        if (imeInsets > 0) {
            activityRootView.setPadding(0, 0, 0, imeInsets)
        } else {
            activityRootView.setPadding(0, 0, 0, 0)
        }

        LogUtils.i(TAG, "imeHeight=${imeInsets}")

        // Returning CONSUMED stops the insets from reaching child views, so this listener alone
        // applies them.
        return WindowInsetsCompat.CONSUMED
    }

}
