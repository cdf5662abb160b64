/*
 * Delivers image translation config as a string, or a code and message.
 */
package com.oplus.aiunit.translation.callback

interface ImgTransConfigCallback {
    fun onSuccess(config: String?)
    fun onError(code: Int, msg: String?)
}
