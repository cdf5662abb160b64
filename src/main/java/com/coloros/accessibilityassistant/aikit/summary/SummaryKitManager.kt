/*
 * Keeps a process-wide registry of one SummaryKitView and one panel event listener per scene name,
 * plus a single ThemeDataService channel that is set from outside. Scene names are checked against
 * KitSceneRegistry: view-type scenes get a cached or newly built view, and fragment-type scenes
 * get the SummaryKitFragment class with its arguments. onCallMethod sends named commands to the
 * registered view, and removeSummaryKitView drops the view and its listener together.
 * checkDataSource reads page content through the channel and reports code 0 (usable) or 1 (too
 * short) to a callback on the main dispatcher. Until setContentChannel is called, call package
 * values are null and every data check reports too short.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.os.Bundle
import app.check.DataCheckResult
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitEventListener
import com.coloros.accessibilityassistant.aikit.runtimeinterface.ThemeDataService
import com.coloros.accessibilityassistant.aikit.summary.fragments.SummaryKitFragment
import com.coloros.accessibilityassistant.common.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kitscene.KitSceneRegistry
import kitscene.KitSceneType
import java.util.concurrent.ConcurrentHashMap

object SummaryKitManager {
    /**
     * Stays null until setContentChannel is called; every reader uses safe calls, so a missing
     * channel yields a null call package or no content.
     */
    private var contentChannel: ThemeDataService? = null
    /**
     * Holds at most one view per scene name; entries are added only by addSummaryKitView and
     * removed by removeSummaryKitView.
     */
    private val summaryViews: ConcurrentHashMap<String, SummaryKitView> = ConcurrentHashMap<String, SummaryKitView>()

    /**
     * Uses the same scene-name keys as summaryViews, so a listener is added and removed together
     * with its view.
     */
    private val panelEventListeners: ConcurrentHashMap<String, KitEventListener> =
        ConcurrentHashMap<String, KitEventListener>()

    @JvmStatic
    fun getContentChannel(): ThemeDataService? {
        return contentChannel
    }

    @JvmStatic
    fun addSummaryKitView(context: Context, sceneName: String, kitView: SummaryKitView) {
        LogUtils.i("SummaryKitManager", "addSummaryKitView sceneName:$sceneName")
        // The first registration wins: for a duplicate scene name the existing view and listener
        // are kept, and the passed kitView is not stored.
        if (summaryViews.containsKey(sceneName)) {
            LogUtils.w("SummaryKitManager", "addSummaryKitView return by has sceneName view")
            return
        }
        summaryViews[sceneName] = kitView
        // The listener is read from KitRunningTimeManager when the view is registered and is
        // stored under the same scene name.
        setPanelEventListener(
            sceneName,
            KitRunningTimeManager.getPanelEventListener()
        )
    }

    /**
     * Expects a JSON array of objects, each with a "content" array of objects holding a string
     * "content", and sums the trimmed string lengths; for example [{"content":[{"content":" ab
     * "},{"content":"cde"}]}] gives 2 + 3 = 5.
     */
    private fun calculateContentLength(jsonStr: String): Int {
        return try {
            val gson = Gson()

            // Parse errors are logged and treated as an empty list
            val items: List<Map<String, Any?>>? = try {
                gson.fromJson<List<Map<String, Any?>>>(
                    jsonStr, object : TypeToken<List<Map<String, Any?>>>() {}.type
                )
            } catch (e: Throwable) {
                LogUtils.e("GsonUtils", e.localizedMessage)
                emptyList()
            }

            var totalLength = 0
            // A null parse result counts as no items, so the total stays 0.
            if (items != null) {
                for (item in items) {
                    val contents =
                        item["content"] as? List<*>
                    if (contents != null) {
                        for (content in contents) {
                            // Entries that are not maps, or whose "content" is missing or not a
                            // string, are skipped without failing the whole count.
                            val contentStr = (content as? Map<*, *>)?.get("content") as? String
                            if (contentStr != null) {
                                val trimmedLength = contentStr.trim().length
                                totalLength += trimmedLength
                                LogUtils.i(
                                    "SummaryKitManager",
                                    "calculateContentLength Found content length: $trimmedLength"
                                )
                            }
                        }
                    }
                }
            }

            LogUtils.d("SummaryKitManager", "calculateContentLength Total content length: $totalLength")
            totalLength
        } catch (e: Throwable) {
            LogUtils.e("SummaryKitManager", "calculateContentLength Error parsing JSON with Map: ${e.message}")
            0
        }
    }

    private suspend fun sendResultSuspend(
        callback: (DataCheckResult) -> Unit,
        result: DataCheckResult
    ) {
        // The callback always runs on the main dispatcher, whatever thread the caller is on.
        withContext(Dispatchers.Main) {
            callback.invoke(result)
        }
    }

    /**
     * Returns null for an empty name, an unknown scene or a scene that is not of view type;
     * otherwise it returns the cached view or creates and registers one.
     */
    @JvmStatic
    fun createSummaryKitView(context: Context, sceneName: String?): SummaryKitView? {
        LogUtils.i("SummaryKitManager", "createSummaryKitView sceneName:$sceneName")
        if (sceneName.isNullOrEmpty()) {
            LogUtils.i("SummaryKitManager", "createSummaryKitView: Invalid sceneName (null or empty)")
            return null
        }

        val scene = KitSceneRegistry.find(sceneName)
        if (scene == null) {
            LogUtils.w("SummaryKitManager", "createSummaryKitView: Scene not found for $sceneName")
            return null
        }

        if (scene.type != KitSceneType.TYPE_VIEW) {
            LogUtils.d("SummaryKitManager", "createSummaryKitView: page type is not fragment. sceneName= $sceneName")
            return null
        }

        val summaryKitView = getSummaryKitView(sceneName)
        if (summaryKitView != null) {
            return summaryKitView
        }

        // The call package is null if no channel has been set.
        val newView = SummaryKitView(context, null, sceneName, contentChannel?.callPackage)
        addSummaryKitView(context, sceneName, newView)
        LogUtils.i("SummaryKitManager", "createSummaryKitView: Created new view for $sceneName")
        return newView
    }

    /**
     * Returns null unless the scene exists and is of fragment type; the caller receives the
     * fragment class and the arguments to build it with.
     */
    @JvmStatic
    fun getSummaryKitFragment(context: Context, sceneName: String?, bundle: Bundle?): Pair<Class<*>, Bundle>? {
        LogUtils.i("SummaryKitManager", "getSummaryKitFragment sceneName:$sceneName")
        if (sceneName.isNullOrEmpty()) {
            LogUtils.w("SummaryKitManager", "getSummaryKitFragment sceneName is null or empty")
            return null
        }

        val scene = KitSceneRegistry.find(sceneName)
        if (scene == null) {
            LogUtils.w("SummaryKitManager", "getSummaryKitFragment scene is null")
            return null
        }

        if (scene.type != KitSceneType.TYPE_FRAGMENT) {
            LogUtils.d("SummaryKitManager", "getSummaryKitFragment page type is not fragment")
            return null
        }

        // A bundle passed in is changed in place and returned, so any keys it already holds with
        // these names are overwritten.
        val args = bundle ?: Bundle()
        //默认不加入回退栈
        args.putBoolean("is_add_to_backstack", false)
        args.putString("summary_kit_scene_name", sceneName)
        args.putString("summary_kit_call_package", contentChannel?.callPackage)
        return Pair(SummaryKitFragment::class.java, args)
    }

    @JvmStatic
    fun getSummaryKitView(sceneName: String?): SummaryKitView? {
        LogUtils.i("SummaryKitManager", "getSummaryKitView sceneName:$sceneName")
        if (sceneName.isNullOrEmpty()) {
            LogUtils.i("SummaryKitManager", "getSummaryKitView sceneName is null or empty")
            return null
        }
        return summaryViews[sceneName]
    }

    // 单例无实例化对象，添加静态方法提供一个入口
    @JvmStatic
    fun onCallMethod(sceneName: String, method: String, bundle: Bundle?): Bundle? {
        LogUtils.d(
            "SummaryKitManager",
            "[onCallMethod] sceneName=$sceneName, method=$method, bundle=$bundle"
        )
        // Commands that carry data are ignored when the bundle is null, an unregistered scene is a
        // silent no-op through the safe call, and the result is null in every case.
        when (method) {
            "onInsertResult" -> {
                if (bundle != null) {
                    summaryViews[sceneName]?.onInsertResult(bundle)
                }
            }
            "showDialog" -> {
                if (bundle != null) {
                    summaryViews[sceneName]?.showCommonDialog(bundle)
                }
            }
            "onTraceResult" -> {
                if (bundle != null) {
                    summaryViews[sceneName]?.onTraceResult(bundle)
                }
            }
            "showHalfPanel"->{
                summaryViews[sceneName]?.showHalfPanel()
            }
            else -> LogUtils.e("SummaryKitManager", "[onCallMethod] no match method type.")
        }
        return null
    }

    @JvmStatic
    fun removeSummaryKitView(sceneName: String?) {
        // A null name changes nothing and only logs the current map.
        if (sceneName != null) {
            summaryViews.remove(sceneName)
            unregisterPanelEventListener(sceneName)
        }
        LogUtils.i("SummaryKitManager", "removeSummaryKitView summaryViewMap:$summaryViews")
    }

    @JvmStatic
    fun setContentChannel(contentChannel: ThemeDataService?) {
        this.contentChannel = contentChannel
    }

    /**
     * The decision order is: no content gives 1, pdf or audio gives 0, and otherwise a measured
     * length of zero gives 1 and any positive length gives 0.
     */
    fun checkDataSource(sceneName: String, context: Context, bundle: Bundle?, callback: (DataCheckResult) -> Unit) {
        ContextProvider.mainScope.launch {
            val pageContent = contentChannel?.getContentFromAllChannel(bundle)
            // Covers both a missing channel and a channel that returned no content.
            if (pageContent == null) {
                val shortContentResult =
                    DataCheckResult(1, context.getString(R.string.content_too_short))
                sendResultSuspend(callback, shortContentResult)
                return@launch
            }

            val inputType = pageContent.oplusAppInputType ?: ""
            val contentType = pageContent.oplusAppContentType ?: ""
            val content = pageContent.getText()?.content ?: ""

            LogUtils.i(
                "SummaryKitManager",
                "checkDataSource inputType:$inputType type:$contentType content:${content.length}"
            )

            // These content types are accepted without measuring their length.
            if (contentType == "pdf" ||
                contentType == "audio"
            ) {
                LogUtils.i("SummaryKitManager", "checkDataSource: contentType= $contentType")
                sendResultSuspend(callback, DataCheckResult(0))
                return@launch
            }

            // For "doc" the text is JSON to be parsed, so only the nested content strings are
            // counted; for other types the raw length counts, so "  " (length 2) passes, while a
            // doc whose entries are only whitespace gives 0.
            val contentLength = if (contentType == "doc") {
                calculateContentLength(content)
            } else {
                content.length
            }

            if (contentLength == 0) {
                val shortContentResult =
                    DataCheckResult(1, context.getString(R.string.content_too_short))
                sendResultSuspend(callback, shortContentResult)
            } else {
                sendResultSuspend(callback, DataCheckResult(0))
            }
        }
    }

    /**
     * Returns null for a scene that has no registered view or has been removed.
     */
    fun getPanelEventListener(sceneName: String): KitEventListener? {
        LogUtils.i("SummaryKitManager", "getPanelEventListener sceneName:$sceneName  listener:${panelEventListeners[sceneName]}")
        return panelEventListeners[sceneName]
    }

    fun isSummarySupported(sceneName: String): Boolean {
        // An unknown scene name is reported as not supported.
        val scene = KitSceneRegistry.find(sceneName) ?: return false
        return scene.isSummarySupported()
    }

    /**
     * Unlike addSummaryKitView, this overwrites any listener already stored for the scene.
     */
    fun setPanelEventListener(sceneName: String, listener: KitEventListener) {
        LogUtils.i("SummaryKitManager", "setPanelEventListener sceneName:$sceneName")
        panelEventListeners[sceneName] = listener
    }

    /**
     * Removing a name that is not present has no effect.
     */
    fun unregisterPanelEventListener(sceneName: String) {
        LogUtils.i("SummaryKitManager", "unregisterPanelEventListener sceneName:$sceneName")
        panelEventListeners.remove(sceneName)
    }
}
