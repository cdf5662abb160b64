package asrTimerPkg

import android.os.SystemClock

/**
 * Stopwatch of a record's ASR work: runs from start until pause or stop, and sums the running
 * spans until reset.
 */
class HeartbeatTimer {
    private var elapsed = 0L
    private var startedAt = 0L
    private var running = false

    @Synchronized
    fun start() {
        if (!running) {
            startedAt = SystemClock.elapsedRealtime()
            running = true
        }
    }

    @Synchronized
    fun pause() {
        if (running) {
            elapsed += SystemClock.elapsedRealtime() - startedAt
            running = false
        }
    }

    fun stop() = pause()

    @Synchronized
    fun reset() {
        elapsed = 0L
        running = false
    }

    /** Milliseconds run so far, the running span included. */
    @Synchronized
    fun elapsedTime(): Long = elapsed + if (running) SystemClock.elapsedRealtime() - startedAt else 0L
}
