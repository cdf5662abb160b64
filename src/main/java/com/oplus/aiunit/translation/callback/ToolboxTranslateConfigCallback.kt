package com.oplus.aiunit.translation.callback

/**
 * The config result arrives as a nullable String and is not parsed by this interface.
 */
interface ToolboxTranslateConfigCallback {
    /**
     * The method triggered when get config success.
     * @param result translated result.
     */
    fun onSuccess(result: String?)

    /**
     * The method triggered when get config failed.
     * @param errorCode the error code.
     * @param errorMsg the error message.
     */
    fun onError(errorCode: Int, errorMsg: String?)
}
