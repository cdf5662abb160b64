/*
 * Declares abstract callbacks on top of AsrResultListener for start, stop, status codes, raw
 * messages and newly received results.
 */
package com.coloros.translate.engine.asr

abstract class AbstractRtAsrWrapperListener() : AsrResultListener() {

    abstract fun onWsStart()

    abstract fun onWsStop()

    abstract fun onWsStatus(code: Int, info: String)

    abstract fun onWsMessage(message: String)

    // 当有识别结果回来了
    abstract fun onReceiveResult()
}
