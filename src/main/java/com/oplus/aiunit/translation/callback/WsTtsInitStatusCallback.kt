/*
 * Reports TTS initialisation status as a nullable string.
 */
package com.oplus.aiunit.translation.callback

interface WsTtsInitStatusCallback {
    fun onStatus(status: String?)
}
