/*
 * Call summary service variant that always reports a third-party call type.
 */
package com.coloros.accessibilityassistant

/**
 * 对接三方的摘要服务
 */
class ThirdSummaryService : CallSummaryService() {

    override fun isThirdCallType(): Boolean = true
}
