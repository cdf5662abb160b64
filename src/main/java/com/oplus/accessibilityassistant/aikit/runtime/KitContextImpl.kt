/*
 * Per-kit implementation of ThemeDataService that ties a calling package and a scene name to the
 * app-wide storage, theme and runtime managers. Storage methods pass sceneName along, so data is
 * kept per scene. Some wrap their call in Dispatchers.IO and the rest run on the caller's
 * dispatcher. recordKitUseTimes keeps a JSON list of per-scene counters in preferences, reading,
 * bumping and writing it back in one pass. Window requests go through the optional
 * WindowController, while start, finish, error and screen-on requests go to KitRunningTimeManager.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.base.bean.OfficeKitsUseTimesBean
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PreferenceUtils
import com.coloros.accessibilityassistant.aikit.framework.database.KitThemeManager
import com.coloros.accessibilityassistant.aikit.runtimeinterface.ThemeDataService
import com.coloros.accessibilityassistant.aikit.runtimeinterface.controls.bean.PageContentBean
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.WindowController
import storage.KitStorageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class KitContextImpl(
    override val callPackage: String,
    val sceneName: String,
    private val windowController: WindowController?
) : ThemeDataService {

    /**
     * Used only for the preference read and write; the other methods fetch
     * ContextProvider.appContext again.
     */
    private val context: Context = ContextProvider.appContext

    /**
     * 收集kit使用数据记录
     */
    fun recordKitUseTimes() {
        // A missing or empty value starts a new list. If this scene already has an entry with 2
        // uses it becomes 3; otherwise an entry (sceneName, 1) is appended.
        val kitsUseTimeStr = PreferenceUtils.getValue(context, "kit_use_times", "") as String?
        var oldKitsUserTimesList = if (kitsUseTimeStr.isNullOrEmpty()) {
            mutableListOf()
        } else {
            // If parsing yields null the list stays null, nothing is added, and the early return
            // below leaves the stored string untouched.
            JsonUtils.fromJson(kitsUseTimeStr, Array<OfficeKitsUseTimesBean>::class.java)
                ?.toList()
                ?.toMutableList()
        }

        // 对已记录的kit增加次数。 否则给新kit进行初始化
        oldKitsUserTimesList?.find { it.sceneName == sceneName }?.let {
            it.useTimes += 1
        } ?: run {
            oldKitsUserTimesList?.add(OfficeKitsUseTimesBean(sceneName, 1))
        }

        // A list that parsed or was freshly created always holds at least this scene's entry, so
        // only a failed parse reaches the return.
        if (oldKitsUserTimesList.isNullOrEmpty()) {
            return
        }

        val putStr2Sp = JsonUtils.toJson(oldKitsUserTimesList)
        LogUtils.logDebug(TAG, "recordKitUseTimes putStr:$putStr2Sp")
        // The whole list is serialized again and overwrites the previous value.
        PreferenceUtils.putValue(context, "kit_use_times", putStr2Sp)
    }


    /**
     * 更新likeStatus
     */
    override suspend fun updateStorageDataForLikeStatus(sessionId: String, requestId: String, likeStatus: String) {
        LogUtils.logDebugLong(TAG, "updateStorageDataForLikeStatus: sceneName = $sceneName, requestId=$requestId, likeStatus = $likeStatus")
        // The like status is keyed by sessionId and requestId; sceneName appears only in the log.
        KitStorageManager.updateLikeStatus(ContextProvider.appContext, sessionId, requestId, likeStatus)
    }

    /**
     * 获取微件内容
     */
    override suspend fun getContentFromAllChannel(bundle: Bundle?): PageContentBean? {
        // Gives null when the bundle yields no text.
        return KitExtractUtil.getPageContent(callPackage, sceneName, bundle)
    }

    /**
     * 在窗口中展示带参数的kit fragment
     */
    fun startKitFragmentWithParams(fragmentAndParams: Pair<Class<*>, Bundle>) {
        // Does nothing when no WindowController was supplied.
        windowController?.showKitFragmentWithParams(callPackage, fragmentAndParams)
    }

    /**
     * 拉起指定kit
     */
    fun startKit(sceneName: String, bundle: Bundle?) {
        LogUtils.logDebug(TAG, "startKit: sceneName=$sceneName, bundle: $bundle")
        // The sceneName parameter shadows the property, so the kit started is the one passed in,
        // launched on behalf of this callPackage.
        KitRunningTimeManager.startKit(ContextProvider.appContext, callPackage, sceneName, bundle)
    }

    /**
     * kit 正常运行结束
     */
    fun finishSelf(closePanel: Boolean, callback: (() -> Unit)?) {
        LogUtils.logInfo(TAG, "$sceneName finishSelf, $closePanel")
        // Any Throwable from the manager is logged and swallowed, so callers get no signal of
        // failure.
        try {
            KitRunningTimeManager.finishSelf(sceneName, closePanel, callback)
        } catch (t: Throwable) {
            LogUtils.logError(TAG, "finishSelf error, $t")
        }
    }

    /**
     * kit 上报异常错误
     */
    fun sendErrorMsg(errorCode: Int, errorMsg: String?) {
        KitRunningTimeManager.onKitError(sceneName, errorCode, errorMsg)
    }

    /**
     * 保持屏幕常亮
     */
    fun keepScreenOn(keepScreenOn: Boolean) {
        KitRunningTimeManager.keepScreenOn(keepScreenOn)
    }

    /**
     * 调用其他kit的方法，当前仅打印日志并返回null
     */
    fun callKitMethod(sceneName: String, methodName: String, bundle: Bundle?): Bundle? {
        LogUtils.logDebug(TAG, "startKit: sceneName=$sceneName, methodName: $methodName, bundle: $bundle")
        return null
    }

    /**
     * 获取标记的所有元数据
     */
    override suspend fun getAllTheme(context: Context) = withContext(Dispatchers.IO) {
        LogUtils.logDebug(TAG, "getAllTheme")
        KitThemeManager.getAllTheme(ContextProvider.appContext)
    }

    override suspend fun getThemeByCode(context: Context, themeCode: Long) = withContext(Dispatchers.IO) {
        LogUtils.logDebug(TAG, "getThemeByCode: themeCode=$themeCode")
        KitThemeManager.getThemeByCode(ContextProvider.appContext, themeCode)
    }

    /**
     * Unlike getAllTheme and getThemeByCode, this runs on the caller's dispatcher.
     */
    override suspend fun getThemeVersion(context: Context): String? {
        LogUtils.logDebug(TAG, "getThemeVersion")
        return KitThemeManager.getVersion(ContextProvider.appContext)
    }

    /**
     * This is not part of ThemeDataService and forwards the raw list string unchanged.
     */
    suspend fun updateThemeList(context: Context, themeList: String) {
        LogUtils.logDebug(TAG, "updateThemeList")
        KitThemeManager.updateThemeList(ContextProvider.appContext, themeList)
    }

    override suspend fun getStorageData(key: String) = withContext(Dispatchers.IO) {
        // Only the key length is logged, not its content.
        LogUtils.logDebug(TAG, "getStorageData: sceneName = $sceneName, key=${key.length}")
        KitStorageManager.getStorageData(ContextProvider.appContext, sceneName, key)
    }

    override suspend fun getLatestStorageDataByConditions(
        themeCode: Long?,
        themeType: Int?,
        key: String
    ) = withContext(Dispatchers.IO) {
        LogUtils.logDebug(
            TAG,
            "getLatestRecordByConditions: sceneName = $sceneName, key=${key.length}, themeCode = $themeCode, themeType = $themeType"
        )
        // Null themeCode or themeType values are passed through to the manager unchanged.
        KitStorageManager.getLatestRecord(
            ContextProvider.appContext,
            themeCode,
            themeType,
            sceneName,
            key
        )
    }

    /**
     * There is no IO dispatcher switch here, so the caller's dispatcher is used.
     */
    override suspend fun putStorageData(key: String, value: String) {
        LogUtils.logDebugLong(
            TAG,
            "putStorageData: sceneName = $sceneName, value=${value.length}, key=${key.length}"
        )
        KitStorageManager.putStorageData(ContextProvider.appContext, sceneName, key, value)
    }

    override suspend fun removeStorageData(key: String) {
        // This logs the full key, whereas the get and put methods log only its length.
        LogUtils.logDebug(TAG, "removeStorageData: sceneName = $sceneName, key=$key")
        KitStorageManager.deleteStorageData(ContextProvider.appContext, sceneName, key)
    }

    /**
     * Passes scene, key and the optional theme filters to KitStorageManager.updateUpdateTime on
     * the IO dispatcher.
     */
    override suspend fun updateRecordTime(key: String, themeCode: Long?, themeType: Int?) = withContext(Dispatchers.IO) {
        LogUtils.logDebug(TAG, "updateRecordTime: key = $key, themeCode = $themeCode, themeType = $themeType")
        KitStorageManager.updateUpdateTime(
            ContextProvider.appContext,
            sceneName,
            key,
            themeCode,
            themeType
        )
    }

    companion object {
        private const val TAG = "KitContextImpl"
    }
}
