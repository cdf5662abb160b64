package com.coloros.accessibilityassistant.aikit.runtimeinterface

import android.content.Context
import android.os.Bundle

/**
 * 所有功能须要继承 KitApplication 来实现功能初始化，及启动
 */
abstract class KitApplication {

    /**
     * 是否允许在后台运行
     */
    abstract fun isSupportRunBackground(sceneName: String): Boolean

    /**
     * 宿主通过该接口获取首页入口View内容
     */
    abstract fun getLauncherView(context: Context, sceneName: String): BaseKitView?

    /**
     * 宿主通过该接口获取首页入口Fragment内容
     */
    open fun getLauncherFragmentWithParams(
        context: Context,
        sceneName: String,
        params: Bundle? = null
    ): Pair<Class<*>, Bundle>? {
        // The default null means no launcher fragment is offered. A pair holds the fragment class
        // and its arguments.
        return null
    }

    /**
     * 检查是否有数据源可用
     */
    abstract fun checkDataSource(
        sceneName: String,
        context: Context,
        args: Bundle?,
        cancel: (reason: Any?) -> Unit
    )

    /**
     * 跨进程功能调用方式定义
     *
     * 首个参数为方法名，传入数据为bundle，返回数据也是bundle
     */
    abstract fun onCall(name: String, bundle: Bundle?): Bundle?

    /**
     * 提供功能的初始化环境
     * 作为功能的入口
     */
    abstract fun onCreate(context: Context, appInfo: ThemeDataService, sceneName: String)

    /**
     * 宿主触发恢复功能操作监听
     */
    abstract fun onResume()

    /**
     * 宿主触发重新开始功能操作
     */
    abstract fun onRestart()

    /**
     * 宿主触发功能开始启动
     */
    abstract fun onStart(bundle: Bundle?)

    /**
     * 宿主触发功能暂停监听
     */
    abstract fun onPause()

    /**
     * 宿主触发功能停止
     */
    abstract fun onStop()

    /**
     * 宿主触发销毁功能
     */
    abstract fun onDestroy()

    /**
     * 设置功能面板行为事件监听
     */
    abstract fun setPanelEventListener(sceneName: String, listener: KitEventListener)
}
