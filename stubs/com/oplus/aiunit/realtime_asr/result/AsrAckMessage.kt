package com.oplus.aiunit.realtime_asr.result

/**
 * Stand-in for the AI Unit realtime ASR SDK's result message: one sentence heard on one side of a
 * call, with its translation into the session's target language.
 */
data class AsrAckMessage(
    val callId: String,
    val speaker: String,
    val seqNum: Long,
    val timestamp: String,
    val msgType: String,
    val text: String,
    val languageFrom: String?,
    val languageTo: String?,
    val translation: String
) {
    companion object {
        const val MSG_TYPE_FINAL = "FINAL"
        /** A sentence the voice activity detector closed. */
        const val MSG_TYPE_VAD_FINAL = "VAD_FINAL"
    }
}
