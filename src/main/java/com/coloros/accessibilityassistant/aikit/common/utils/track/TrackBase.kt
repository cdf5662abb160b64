package com.coloros.accessibilityassistant.aikit.common.utils.track

import android.content.Context

import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.TrackParams
import com.oplus.statistics.OplusTrack

import kotlinx.coroutines.launch

/**
 * @Description 通用打点方法
 */
abstract class TrackBase {
    /**
     * Companion functions are callable both statically and from the subclass helpers below.
     */
    companion object {
        /**
         * 初始化打点
         *
         * @param context 上下文
         */
        fun initTrack(context: Context) {
            LogUtils.i("TrackBaseUtil", "initTrack")
            (ContextProvider.defaultScope).launch {
                OplusTrack.init(context)
            }
        }

        /**
         * 上报服务使用事件
         *
         * @param context 上下文，为null时不上报
         */
        fun trackServiceUse(context: Context?) {
            // A null context drops the event here, unlike sendTrack, which falls back to the app
            // context.
            if (context == null) {
                return
            }
            LogUtils.i("TrackBaseUtil", "serviceUseForEAP()")
            // The logTag and appId are passed positionally here, and the appId differs from the
            // default one.
            sendTrack(
                "bg_app_custom_launch",
                null,
                "210001",
                "21000",
                context
            )
        }

        /**
         * 埋点参数准备方法
         * 由调用方决定eventId、logTag、appId
         *
         * @param eventId 事件ID
         * @param logTag 日志标签
         * @param appId app Id
         * @param block 参数回调，在其中Build传递的参数
         *
         */
        fun trackEvent(
            eventId: String,
            logTag: String,
            appId: String = "20279",
            block: (TrackParams.() -> Unit)? = null
        ) {
            TrackParams()
                .let {
                    // The block must run before toMap so that its puts are included in the sent
                    // map.
                    block?.invoke(it)
                    it.toMap()
                }.let {
                    sendTrack(eventId, it, logTag, appId)
                }
        }

        /**
         * 执行最终的埋点方法
         *
         * @param eventId 事件ID
         * @param map 参数
         * @param logTag 日志标签
         * @param appId app Id
         * @param context onCommon方法需要，由调用方决定是否传递，为null时使用应用上下文
         *
         */
        fun sendTrack(
            eventId: String,
            map: Map<String, String>?,
            logTag: String,
            appId: String = "20279",
            context: Context? = null
        ) {
            // Only the id and tag are logged, never the parameter values.
            LogUtils.d("TrackBaseUtil", "track, eventId=$eventId, logTag=$logTag")
            (ContextProvider.mainScope).launch {
                // Any failure inside onCommon is logged and dropped, so it never propagates out of
                // the coroutine.
                try {
                    OplusTrack.onCommon(
                        context ?: ContextProvider.appContext,
                        appId,
                        logTag,
                        eventId,
                        map
                    )
                } catch (e: Throwable) {
                    LogUtils.e("TrackBaseUtil", "track, error", e)
                }
            }
        }
    }

    /**
     * Reports an event with the default appId; null values are sent empty.
     */
    fun reportEvent(eventId: String, map: Map<String, String?>, logTag: String) =
        sendTrack(eventId, map.mapValues { it.value.orEmpty() }, logTag)

    /**
     * 点击事件，封装了部分参数
     *
     * @param summaryId 总结ID
     * @param moduleType 模块类型
     * @param pageName 页面名称
     * @param cardName 动作名称
     * @param logTag 日志标签
     * @param block 参数回调，在其中Build传递的非封装参数
     */
    fun trackClick(
        summaryId: String,
        moduleType: String,
        pageName: String,
        cardName: String,
        logTag: String,
        block: (TrackParams.() -> Unit)?
    ) {
        // This uses the default appId. The caller's block runs after the fixed keys are put.
        trackEvent("click", logTag) {
            put("article_summ_id", summaryId)
            put("module_type", moduleType)
            put("page_name", pageName)
            put("card_name", cardName)
            // The first event for a page creates its id; later events reuse it until it is reset.
            put("page_start_id",TrackIdManager.getPageStartId(pageName))
            block?.invoke(this)
        }
    }

    /**
     * 曝光事件，封装了部分参数
     *
     * @param summaryId 总结ID
     * @param moduleType 模块类型
     * @param pageName 页面名称
     * @param logTag 日志标签
     * @param cardName 动作名称，默认为null
     * @param block 参数回调，默认为null，在其中Build传递的非封装参数
     */
    fun trackExposure(
        summaryId: String,
        moduleType: String,
        pageName: String,
        logTag: String,
        cardName: String? = null,
        block: (TrackParams.() -> Unit)? = null
    ) {
        trackEvent("exposure", logTag) {
            put("article_summ_id", summaryId)
            put("module_type", moduleType)
            put("page_name", pageName)
            // When cardName is null, the card_name key is left out rather than sent empty.
            cardName?.let { put("card_name", it) }
            put("page_start_id",TrackIdManager.getPageStartId(pageName))
            block?.invoke(this)
        }
    }
}
