/*
 * Maps integer component states to enum constants and back, and sorts the lifecycle states into
 * idle (stopped or destroyed) and ready (created or started) checks.
 */
package com.coloros.accessibilityassistant.aikit.sdk

enum class ComponentState(val value: Int) {
    /**
     * 未知
     */
    UNKNOWN(0),

    /**
     * 已安装
     */
    INSTALLED(1),

    /**
     * 未安装
     */
    UNINSTALLED(2),

    /**
     * 卸载中
     */
    UNINSTALLING(3),

    /**
     * 安装失败
     */
    INSTALL_FAILED(4),

    /**
     * 已拉起
     */
    CREATED(5),

    /**
     * 已启动
     */
    STARTED(6),

    /**
     * 已暂停
     */
    STOPPED(7),

    /**
     * 已销毁
     */
    DESTROYED(8),

    /**
     * 不兼容
     */
    UNSUPPORTED(9),

    /**
     * 总结成功
     */
    SUMMARY_GENERATE_SUCCESS(10),

    /**
     * 总结失败
     */
    SUMMARY_GENERATE_FAILED(11);

    /**
     * True only for STOPPED and DESTROYED, so states such as UNKNOWN or INSTALLED count as neither
     * idle nor ready.
     */
    fun isIdle(): Boolean {
        return this == DESTROYED || this == STOPPED
    }

    fun isReady(): Boolean {
        return this == CREATED || this == STARTED
    }

    companion object {
        /**
         * Unlisted integers, for example 12 or -1, fall to the else branch and become UNSUPPORTED;
         * 9 has no branch of its own but lands there too, so every constant still round-trips
         * through its value.
         */
        fun fromValue(value: Int) = when (value) {
            UNKNOWN.value -> UNKNOWN
            INSTALLED.value -> INSTALLED
            UNINSTALLED.value -> UNINSTALLED
            UNINSTALLING.value -> UNINSTALLING
            INSTALL_FAILED.value -> INSTALL_FAILED
            CREATED.value -> CREATED
            STARTED.value -> STARTED
            STOPPED.value -> STOPPED
            DESTROYED.value -> DESTROYED
            SUMMARY_GENERATE_SUCCESS.value -> SUMMARY_GENERATE_SUCCESS
            SUMMARY_GENERATE_FAILED.value -> SUMMARY_GENERATE_FAILED
            else -> UNSUPPORTED
        }

        fun ComponentState.toValue(): Int {
            return value
        }
    }
}
