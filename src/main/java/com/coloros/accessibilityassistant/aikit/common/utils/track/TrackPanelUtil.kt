/*
 * Reports summary-card clicks, page exposures and errors through the TrackBase helpers, all under
 * log tag 2027901. Clicks and exposures also carry module type unify_abstract. Each public method
 * first logs its arguments, then drops the event when summaryId is null. Exposures and clicks take
 * page_start_id from TrackIdManager, and leaving a page only resets that id.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.track

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

/**
 * @Description: 卡片打点工具类
 */
object TrackPanelUtil: TrackBase() {
    /**
     * 卡片的点击事件
     * @param summaryId 总结id
     * @param cardName 动作名称
     * @param pageName 页面名称，默认总结卡片
     * @param additionalInfo 打点的String格式的附加信息
     */
    @JvmStatic
    fun trackPanelClick(
        summaryId: String?,
        cardName: String,
        pageName: String = "unify_abstract_page",
        additionalInfo: String? = null
    ) {
        LogUtils.i(
            "TrackPanelUtil",
            "trackPanelClick：summaryId= $summaryId cardName= $cardName pageName= $pageName"
        )
        //summaryId不能为null，返回
        if (summaryId == null) {
            LogUtils.w("TrackPanelUtil", "trackPanelClick：summaryId is null")
            return
        }
        // trackClick fills in article_summ_id, module_type, page_name, card_name and
        // page_start_id. This block adds additional_info only when it is non-null, so a null value
        // leaves the key out instead of sending it empty.
        trackClick(
            summaryId,
            "unify_abstract",
            pageName,
            cardName,
            "2027901"
        ) {
            // 在运行时执行if语句，如果additionalInfo不为null，则可以保证调用它并进行put操作
            additionalInfo?.let {
                put("additional_info", it)
            }
        }
    }

    /** A click on a super link entity (phone, address ...) of the summary card. */
    @JvmStatic
    fun trackEntityClick(summaryId: String?, entityName: String) = trackPanelClick(summaryId, entityName)

    /**
     * 卡片的曝光事件
     * @param summaryId 总结id
     * @param isIn 是否进入页面
     * @param additionalInfo 打点的String格式的附加信息
     * @param pageName 页面名称，默认总结卡片
     */
    @JvmStatic
    fun trackPanelPageExposure(
        summaryId: String?,
        isIn :Boolean,
        additionalInfo: String? = null,
        pageName: String = "unify_abstract_page"
    ){
        LogUtils.i("TrackPanelUtil", "trackPanelPageExposure：summaryId= $summaryId isIn= $isIn pageName= $pageName")

        //summaryId不能为null，返回
        if (summaryId == null) {
            LogUtils.w("TrackPanelUtil", "trackPanelPageExposure：summaryId is null")
            return
        }
        // Only entering a page produces an event. For example, isIn=true sends an exposure with
        // the page's current id, while isIn=false sends nothing and swaps the id, so clicks after
        // re-entry carry a different page_start_id than clicks before leaving.
        if (isIn){
            trackExposure(
                summaryId,
                "unify_abstract",
                pageName,
                "2027901"
            ) {
                additionalInfo?.let {
                    put("additional_info", it)
                }
            }
        }else{
            //只有离开页面的时候需要刷新id
            TrackIdManager.resetPageStartId(pageName)
        }
    }

    /**
     * 卡片的异常事件
     * @param summaryId 总结id
     * @param errorType 异常类型
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     * @param summaryType 总结类型
     */
    @JvmStatic
    fun trackException(
        summaryId: String?,
        errorType: String,
        errorCode: Int,
        errorMsg: String,
        summaryType: Int? = null
    ){
        LogUtils.i("TrackPanelUtil", "trackException：summaryId= $summaryId errorType= $errorType errorCode= $errorCode errorMsg= $errorMsg summaryType=${summaryType.toString()}")

        //summaryId不能为null，返回
        if (summaryId == null) {
            LogUtils.w("TrackPanelUtil", "trackPanelClick：summaryId is null")
            return
        }
        // Sent as event_summary_panel_error with the default appId 20279 and no page_start_id.
        // errorCode and summaryType are converted to strings, and summaryType is left out when
        // null.
        trackEvent(
            "event_summary_panel_error",
            "2027901",
        ) {
            put("article_summ_id", summaryId)
            put("error_type", errorType)
            put("error_code", errorCode.toString())
            put("error_msg", errorMsg)
            // 在运行时执行if语句，如果summaryType不为null，则可以保证调用它并进行put操作
            summaryType?.let {
                put("summary_type", it.toString())
            }
        }
    }
}
