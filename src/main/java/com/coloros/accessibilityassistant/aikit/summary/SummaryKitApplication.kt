/*
 * Adapts the kit host's lifecycle and entry calls to SummaryKitManager, which owns the summary
 * views and logic. onCreate stores the scene name. onStart, onPause, onDestroy and onCall use that
 * stored name to find the view or route the call, so they depend on onCreate having run first.
 * Launcher, background and data-source calls instead use the scene name the host passes in.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitApplication
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitEventListener
import com.coloros.accessibilityassistant.aikit.runtimeinterface.ThemeDataService

internal class SummaryKitApplication: KitApplication() {
    /**
     * Null until onCreate. While it is null, onCall returns null, and the view lookups receive
     * null as is.
     */
    private var sceneName: String? = null

    /**
     * Uses the sceneName argument, not the stored field, as do getLauncherView,
     * isSupportRunBackground, checkDataSource and setPanelEventListener.
     */
    override fun getLauncherFragmentWithParams(context: Context, sceneName: String, params: Bundle?): Pair<Class<*>, Bundle>? {
        LogUtils.info(TAG, "getLauncherFragmentWithParams")
        return SummaryKitManager.getSummaryKitFragment(context, sceneName, params)
    }

    override fun getLauncherView(context: Context, sceneName: String): BaseKitView? {
        LogUtils.debug(TAG, "getLauncherView, context: $context")
        return SummaryKitManager.createSummaryKitView(context, sceneName)
    }

    override fun isSupportRunBackground(sceneName: String): Boolean {
        return SummaryKitManager.isSummarySupported(sceneName)
    }

    override fun checkDataSource(sceneName: String, context: Context, callerName: Bundle?, callback: (Any?) -> Unit) {
        SummaryKitManager.checkDataSource(sceneName, context, callerName, callback)
    }

    override fun setPanelEventListener(sceneName: String, listener: KitEventListener) {
        LogUtils.debug(TAG, "setPanelEventListener")
        SummaryKitManager.setPanelEventListener(sceneName, listener)
    }

    override fun onPause() {
        LogUtils.info(TAG, "onPause")
        // Pause is the only background transition forwarded to the view; onResume, onStop and
        // onRestart only log.
        SummaryKitManager.getSummaryKitView(sceneName)?.onPause()
    }

    override fun onResume() {
        LogUtils.info(TAG, "onResume")
    }

    override fun onStop() {
        LogUtils.info(TAG, "onStop")
    }

    override fun onStart(data: Bundle?) {
        LogUtils.info(TAG, "onStart")
        // The host's start bundle is handed unchanged to the view to begin loading.
        SummaryKitManager.getSummaryKitView(sceneName)?.startLoadData(data)
    }

    override fun onDestroy() {
        // The view is fetched before it is removed from the manager, so it can still be released;
        // removing it first would leave nothing to release.
        val view = SummaryKitManager.getSummaryKitView(sceneName)
        LogUtils.info(TAG, "onDestroy sceneName:$sceneName, $view")
        view?.release()
        SummaryKitManager.removeSummaryKitView(sceneName)
    }

    override fun onRestart() {
        LogUtils.info(TAG, "onRestart")
    }

    override fun onCall(name: String, params: Bundle?): Bundle? {
        LogUtils.info(TAG, "onCall, name: $name, bundle: $params")
        // Returns null rather than routing the call when onCreate has not yet recorded a scene.
        return sceneName?.let {
            SummaryKitManager.onCallMethod(it, name, params)
        }
    }

    override fun onCreate(context: Context, kitContext: ThemeDataService, sceneName: String) {
        LogUtils.info(TAG, "onCreate")
        // The kit context goes to the manager before the scene name is recorded.
        SummaryKitManager.setContentChannel(kitContext)
        this.sceneName = sceneName
    }

    companion object {
        private const val TAG = "SummaryKitApplication"
    }

}
