package com.oplus.ai.sdk.multimodal.callback

/**
 * Not a Callback: it has no requestId, and onError requires a non-null message.
 */
public interface KitInitCallback {
    /**
     * 初始化成功
     */
    public fun onSuccess()

    /**
     * 初始化失败
     * @param [errorCode] 错误码
     * @param [errorMsg] 错误信息
     */
    public fun onError(errorCode: Int, errorMsg: String?)
}
