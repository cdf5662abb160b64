/*
 * Watches Activity and app switches through OplusAppSwitchManager for one business component and
 * forwards Activity enter and exit events to a Callback. register saves the component's class
 * name, package name and callback in shared fields. It then registers the single observer with a
 * config built from those names, and the observer reads the same fields on every event. An exit is
 * not forwarded when the business Activity is still a top Activity while the screen is in
 * split-screen mode. App enter and exit events are only logged.
 */
package com.oplus.accessibilityassistant.aikit.runtime.listener

import android.content.ComponentName
import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ScreenUtils
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager

/**
 *  通过 [OplusAppSwitchManager] 监听Activity和App的切换
 */
object AppSwitchObserver {

    private const val TAG = "AppSwitchObserver"

    /**
     * Read by the observer on every event. It is null until the first register call.
     */
    private var businessClassName: String? =
        null // 记录register传入的业务className

    private var businessPackageName: String? =
        null // 记录register传入的业务packageName

    /**
     * Replaced on each register. While it is null, events are logged but not delivered.
     */
    private var customCallback: Callback? = null
    private const val EXIT_HANDLE_DELAY = 200L

    private val observer = object : OplusAppSwitchManager.OnAppSwitchObserver {
        override fun onActivityEnter(info: OplusAppEnterInfo?) {
            if (info == null) {
                LogUtils.e(TAG, "onActivityExit, info is null")
                return
            }
            val targetActivityName = info.targetName
            LogUtils.i(
                TAG,
                "onActivityEnter, businessClassName=$businessClassName, targetActivityName=$targetActivityName, info=$info"
            )
            // Forwarded for every non-null enter event; the target name is not compared with
            // businessClassName here.
            customCallback?.onActivityEnter(info, businessClassName)
        }

        override fun onActivityExit(info: OplusAppExitInfo?) {
            if (info == null) {
                LogUtils.e(TAG, "onActivityExit, info is null")
                return
            }
            val resumingActivityName = info.resumingActivityName
            LogUtils.i(
                TAG,
                "onActivityExit, businessClassName=$businessClassName, resumingActivityName=$resumingActivityName, info=$info"
            )
            // Only exits whose resuming Activity differs from businessClassName go on. If the
            // business Activity itself is the one resuming, nothing is delivered.
            if (businessClassName != resumingActivityName) {
                var isTopExited = false
                // A null result is treated as an empty list, so no match is found and the exit is
                // delivered.
                val tops = PackageUtils.getTopAppInfos()
                // Stops at the first top task whose top Activity class equals businessClassName.
                // isTopExited is then true, which means the business Activity is still on top.
                topAct@ for (app in tops ?: listOf()) {
                    val topActivityName = app.topActivity.className
                    LogUtils.i(TAG, "top activity className: $topActivityName")
                    if (businessClassName == topActivityName) {
                        isTopExited = true
                        break@topAct
                    }
                }
                // 业务界面仍在顶部且处于分屏模式时, 不回调onActivityExit
               if(isTopExited && ScreenUtils.isInSplitScreenMode()){
                   return
               }
                // Reached when the business Activity is not on top, or when it is on top but not
                // in split-screen mode. For example, leaving it in full screen delivers the exit.
                customCallback?.onActivityExit(info, businessClassName)
            }
        }

        override fun onAppEnter(info: OplusAppEnterInfo?) {
            LogUtils.i(TAG, "onAppEnter, info=$info")
        }

        override fun onAppExit(info: OplusAppExitInfo?) {
            if (info == null) {
                LogUtils.e(TAG, "onAppExit, info is null")
                return
            }
            val resumingPackageName = info.resumingPackageName
            LogUtils.i(
                TAG,
                "onAppExit, businessPackageName=$businessPackageName, resumingPackageName=$resumingPackageName, info=$info"
            )
        }
    }


    @JvmStatic
    fun register(context: Context, topComponentName: ComponentName, callback: Callback) {
        // Unregisters only when both the class name and the package name differ from the stored
        // ones; if either one matches, no unregister happens first. On the first call both fields
        // are null, so unRegister runs and any error it raises is caught inside it.
        if (businessClassName != topComponentName.className && businessPackageName != topComponentName.packageName) {
            unRegister(context)
        }
        businessClassName = topComponentName.className
        businessPackageName = topComponentName.packageName
        customCallback = callback
        LogUtils.i(
            TAG,
            "register, className=$businessClassName, packageName=$businessPackageName, topComponentName=$topComponentName"
        )
        try {
            // Each config entry holds the single name just stored, so the config always reflects
            // the latest register call.
            val appSwitchConfig = OplusAppSwitchConfig().apply {
                addAppConfig(
                    1,
                    listOf(businessClassName)
                ) // 配置业务className，只关注业务界面的切换
                addAppConfig(
                    2,
                    listOf(businessPackageName)
                )
            }
            // The same observer object is passed every time, and unRegister passes that object
            // too.
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(
                context, observer, appSwitchConfig
            )
        } catch (t: Throwable) {
            LogUtils.e(TAG, "register, error", t)
        }
    }

    @JvmStatic
    fun unRegister(context: Context) {
        // Any Throwable is logged and not propagated, so callers need not guard this call.
        try {
            LogUtils.i(TAG, "unRegister")
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(
                context, observer
            )
        } catch (t: Throwable) {
            LogUtils.e(TAG, "unRegister, error", t)
        }
    }

}
