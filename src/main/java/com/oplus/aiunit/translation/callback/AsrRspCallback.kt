/*
 * Receives recognition, synthesis and translation acks, a completion with an integer task type,
 * and a base response; each ack or response may be null.
 */
package com.oplus.aiunit.translation.callback

import com.oplus.aiunit.translation.data.AsrAudioAck
import com.oplus.aiunit.translation.data.AsrBaseResponse
import com.oplus.aiunit.translation.data.AsrMtAck
import com.oplus.aiunit.translation.data.AsrTtsAck

interface AsrRspCallback {
    fun onAsr(ack: AsrAudioAck?)

    fun onTts(ack: AsrTtsAck?)

    fun onMt(ack: AsrMtAck?)

    fun taskComplete(type: Int)

    fun onResult(response: AsrBaseResponse?)
}
