package com.oplus.aiunit.translation.callback

/**
 * onSuccess reports the source and target languages with the result, so each result can be matched
 * to its language pair.
 */
interface TranslateConfigCallback {
    /**
     * The method triggered when get config success.
     * @param sourceLanguage source language.
     * @param targetLanguage target language.
     * @param result translated result.
     */
    fun onSuccess(sourceLanguage: String?, targetLanguage: String?, result: String?)

    /**
     * The method triggered when get config failed.
     * @param errorCode the error code.
     * @param errorMsg the error message.
     */
    fun onError(errorCode: Int, errorMsg: String?)
}
