package com.oplus.unified.summary.sdk.process

/**
 * 日程类
 * @property[time] 时间
 * @property[event] 事件
 * @property[location] 地点
 * @property[extend] 附加信息
 */
data class ScheduleEntity(
    val time: String? = null,
    val event: String? = null,
    val location: String? = null,
    val extend: ExtendInfo? = null,
)
