package com.oplus.ai.sdk.multimodal.callback

/**
 * Base for request-keyed callbacks; BaseClient sends dispatch failures here with the requestId.
 */
public interface Callback {
    /**
     * 错误回调
     * @param [errorCode] 错误码
     * @param [errorMsg] 错误信息
     */
    public fun onError(requestId: String, errorCode: Int, errorMsg: String?)
}
