/*
 * Contract for passing a request, its callback and a method name onward, and for delivering a
 * returned frame package to a callback.
 */
package com.oplus.ai.sdk.multimodal.common

import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.callback.IAIMessenger

internal interface ITransmit {
    fun <T, C> handleInput(request: T, callback: C, method: String, messenger: IAIMessenger?): String?

    fun <C> handleResult(framePackage: FramePackage?, callback: C, originMethods: String)
}
