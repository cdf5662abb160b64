/*
 * Zero is success and -1 is a general failure; each of the positive codes 1 to 10 names why the
 * earphone summary could not start, run or close.
 */
package app.summary2

/**
 * 耳机摘要结果码，随结果 Bundle 的 "code" 和 "message" 发给耳机监听方
 */
enum class SummaryErrorCode(val code: Int, val message: String) {
    SUCCESS(0, "success"),
    DEFAULT_FAILURE(-1, "summary failed"),
    DEVICE_NOT_SUPPORT(1, "device not support"),
    CALL_NOT_SUPPORT(2, "call not support earphone summary"),
    POWER_SAVE_MODE(3, "power save mode"),
    VIP_MODE(4, "stealth mode"),
    BREATH_MODE(5, "breath mode"),
    /**
     * Its message says the call summary switch is off.
     */
    CALL_SUMMARY_ENABLE(6, "call summary switch off"),
    CALL_SUMMARY_DOING(7, "call summary running"),
    SUMMARY_READY_PREPARING(8, "call summary preparing"),
    START_SUMMARY_METHOD_FAIL(9, "start summary failed"),
    CLOSE_SUMMARY_METHOD_FAIL(10, "close summary failed"),
}
