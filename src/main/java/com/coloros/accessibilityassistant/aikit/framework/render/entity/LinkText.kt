package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

/**
 * Touch coordinates are whole numbers, so fractional positions lose precision.
 */
@Keep
data class LinkText(val linkText: String, // 链接
                    val linkType: String, // 链接类型
                    val eventX: Int, // 触摸事件 X坐标
                    val eventY: Int) // 触摸事件 Y坐标
