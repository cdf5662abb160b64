package com.coloros.accessibilityassistant.aikit.common.utils.track

import com.coloros.accessibilityassistant.aikit.common.utils.TrackParams

/**
 * @Description: 通用事件打点工具类
 */
object TrackSimpleUtil: TrackBase() {

    /**
     *  打点模板
     *
     * @param eventID 自定义事件ID
     * @param block 参数回调，默认为null，在其中Build传递的非封装参数
     */
    @JvmStatic
    fun trackSimpleEvent(
        eventID: String,
        block: (TrackParams.() -> Unit)? = null
    ){
        // No fixed keys are added; only the block's puts are sent, under the default appId.
        trackEvent(eventID,"2027901") {
            block?.invoke(this)
        }
    }
    /**
     * 直接上报参数Map进行埋点
     * @param eventID 事件ID
     * @param eventMap 需要埋点的数据
     *
     */
    @JvmStatic
    fun trackEventMap(eventID: String, eventMap: Map<String, String>){
        // The map is sent as given, with the default appId and no page_start_id.
        sendTrack(eventID,eventMap,"2027901")
    }
}
