package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.os.Bundle

/**
 * @Description 灵动岛自动启动功能信息，携带功能入口与可选扩展参数
 */
data class AutoStartFunctionInfo(
    val autoStartFunction: FluidCardType, // 自动启动的功能入口
    var extraBundle: Bundle? // 额外携带的参数包
)
