package com.oplus.unified.summary.sdk.common

import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.unified.summary.sdk.callback.Callback

/**
 * Every parameter is nullable, so implementations must accept a null request, callback, method,
 * messenger, framePackage or kitId.
 */
interface ITransmit {
    /**
     * description 此方法用于 framePackage 封装
     * [request] 输入请求体
     * [callback] 回调
     * [method] 方法
     * [messenger] Messenger
     */
    fun <T> handleInput(request: T?, callback: Callback?, method: String?, messenger: IAIMessenger?) : String?

    /**
     * description 此方法用于 framePackage 的处理
     * [framePackage] 输入参数
     * [callback] 回调
     * [kitId] kitId 标识
     */
    fun handleResult(framePackage: FramePackage?, callback: Callback?, kitId : String?)

}
