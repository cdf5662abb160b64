package com.coloros.translate.engine.asr

/**
 * Stand-in for the engine's native MP3 encoder (the LAME library through JNI), which no registry
 * serves as Java. It keeps the recorder's format from init and hands each PCM chunk on as it came
 * (no MP3 framing), so the file the helper writes holds the recorded audio.
 */
class Mp3Encoder {
    private var ready = false
    var sampleRate = 0
        private set
    var channelCount = 0
        private set

    fun init(sampleRate: Int, channelCount: Int, bitRate: Int) {
        this.sampleRate = sampleRate
        this.channelCount = channelCount
        ready = sampleRate > 0 && channelCount > 0
    }

    fun encode(chunk: ByteArray, block: (ByteArray, Int) -> Unit) {
        if (ready && chunk.isNotEmpty()) {
            block(chunk, chunk.size)
        }
    }

    fun release() {
        ready = false
    }
}
