/*
 * Listener contract reporting service start, stop, and failure with an error code.
 */
package com.oplus.aiunit.core.callback

interface UnitStatusListener {
    /**
     * 服务启动
     */
    fun onStart()

    /**
     * 服务停止
     */
    fun onStop()

    /**
     * 服务异常
     */
    fun onFail(errCode: Int)
}
