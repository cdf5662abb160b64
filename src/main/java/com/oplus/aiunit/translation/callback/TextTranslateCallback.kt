package com.oplus.aiunit.translation.callback

import com.oplus.aiunit.translation.model.TextTranslateData

/**
 * The requestId ties a result back to its task. dataList is nullable, so handle null as well as an
 * empty list.
 */
interface TextTranslateCallback {
    /**
     * The method triggered when text translation is successful.
     * @param requestId the id of translation task
     * @param dataList the translated data list.
     */
    fun onSuccess(requestId: String?, dataList: List<TextTranslateData>?)

    /**
     * The method triggered when translation error occurs.
     * @param errorCode the error code.
     * @param errorMsg the error message.
     */
    fun onError(errorCode: Int, errorMsg: String?)
}
