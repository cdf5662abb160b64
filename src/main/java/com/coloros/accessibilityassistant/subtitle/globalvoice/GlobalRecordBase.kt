package com.coloros.accessibilityassistant.subtitle.globalvoice

import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack

/**
 * 全局录音通知录音状态的类
 */
abstract class GlobalRecordBase : WrapCallBack() {
    /**
     * An empty companion lets extension members be declared on GlobalRecordBase.Companion.
     */
    companion object

    /**
     *  监听onRecordStatus
     */
    abstract fun onRecordStatus(start: Boolean, status: Int)

    /**
     * 重置
     */
    open fun onReset() {}

}
