package com.coloros.translate.engine.asr

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Reuses the per-channel buffers of split call audio: each buffer is bufferSize bytes, taken with
 * acquire and handed back with release once sent.
 */
class AudioBufferPool(private val bufferSize: Int) {
    private val free = ConcurrentLinkedQueue<ByteArray>()

    fun acquire(): ByteArray = free.poll() ?: ByteArray(bufferSize)

    fun release(buffer: ByteArray?) {
        if (buffer != null && buffer.size == bufferSize) {
            free.offer(buffer)
        }
    }

    fun clear() {
        free.clear()
    }
}
