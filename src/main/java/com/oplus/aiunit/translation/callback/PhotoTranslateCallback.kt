package com.oplus.aiunit.translation.callback

import com.oplus.aiunit.translation.model.PhotoTranslateResult

/**
 * The result passed to onTranslated is nullable, so a success call may still bring no result.
 * Check it before use.
 */
interface PhotoTranslateCallback {
    /**
     * The method triggered when photo translate operation success.
     *
     * @param photoTranslateResult the translated result.
     */
    fun onTranslated(photoTranslateResult: PhotoTranslateResult?)

    /**
     * The method triggered when photo translate operation failed.
     *
     * @param errorCode the error code.
     * @param errorMsg the error message.
     */
    fun onError(errorCode: Int, errorMsg: String?)
}
