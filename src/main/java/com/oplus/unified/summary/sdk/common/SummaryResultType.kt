package com.oplus.unified.summary.sdk.common

// 总结结果类型
object SummaryResultType {
    /** 默认值 */
    const val DEFAULT = 0
    /** 简略结果 */
    const val MINI = 1
    /** 详细结果 */
    const val DETAIL = 2
}
