/*
 * Receives streamed TTS events: audio chunks with their data length, start and end marks tagged
 * with an engine tag and type, and base responses. Each audio, start and end event carries a
 * request id, timestamp, transaction id and status.
 */
package com.oplus.aiunit.translation.callback

import com.oplus.aiunit.translation.model.OdinWebsocketBaseRsp

interface TtsWebsocketCallback {
    fun onAudio(
        requestId: String?,
        timestamp: Long,
        transactionId: String?,
        dataLength: Int,
        status: Long,
        data: String?
    )

    fun onTtsStart(
        requestId: String?,
        timestamp: Long,
        transactionId: String?,
        engineTag: String?,
        engineType: Int,
        status: Long
    )

    fun onTtsEnd(
        requestId: String?,
        timestamp: Long,
        transactionId: String?,
        engineTag: String?,
        engineType: Int,
        status: Long
    )

    fun onResponse(baseRsp: OdinWebsocketBaseRsp?)
}
