package com.oplus.accessibilityassistant.aikit.runtime.listener

import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo

/**
 * 业务层通过回调方法的实现监听app的变化情况
 */
interface Callback {
    /**
     * 当APP的一个Activity切到另一个Activity时
     */
    fun onActivityEnter(info: OplusAppEnterInfo?, className: String?)

    /**
     * 当APP的一个Activity切到另一个Activity时
     */
    fun onActivityExit(info: OplusAppExitInfo?, className: String?)
}
