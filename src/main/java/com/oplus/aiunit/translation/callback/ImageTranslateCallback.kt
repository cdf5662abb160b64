package com.oplus.aiunit.translation.callback

import com.oplus.aiunit.translation.model.ImageTranslateResult

/**
 * The result passed to onTranslated is nullable, so a success call may still bring no result.
 * Check it before use.
 */
interface ImageTranslateCallback {
    /**
     * The method triggered when image translate operation success.
     *
     * @param imageTranslateResult the translated result.
     */
    fun onTranslated(imageTranslateResult: ImageTranslateResult?)

    /**
     * The method triggered when image translate operation failed.
     *
     * @param errorCode the error code.
     * @param errorMsg the error message.
     */
    fun onError(errorCode: Int, errorMsg: String?)
}
