/*
 * Captures two AudioRecord streams, one set through setVoipRecorder and one through
 * setMicRecorder, and delivers them to the callback as paired chunks. startRecorder starts both
 * recorders and sets state to RECORDING. startReadThreads must run after that, since its three
 * task loops continue only while state is RECORDING. Two reader tasks each read bufferSize bytes
 * at a time into their own bounded queue. A third task takes one chunk from each queue and hands
 * the pair, plus a volume computed from the mic chunk, to the callback.
 */
package app.audio

import android.media.AudioRecord
import app.util2.AsrTaskRunner
import app.util2.LogUtils
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

abstract class BaseDoubleAudioRecorder : AudioRecorderBase() {
    private var voipRecorder: AudioRecord? = null
    private var micRecorder: AudioRecord? = null
    private var voipBuffer: ByteArray? = null
    private var micBuffer: ByteArray? = null
    /**
     * Each queue holds at most 1500 chunks, and offer drops the new chunk instead of blocking when
     * the queue is full.
     */
    private val voipQueue = LinkedBlockingQueue<ByteArray>(1500)
    private val micQueue = LinkedBlockingQueue<ByteArray>(1500)

    protected fun setVoipRecorder(voipRecorder: AudioRecord?) {
        this.voipRecorder = voipRecorder
    }

    protected fun setMicRecorder(micRecorder: AudioRecord?) {
        this.micRecorder = micRecorder
    }

    protected fun getVoipRecorder(): AudioRecord? {
        return voipRecorder
    }

    /**
     * Reports only the voip recorder's state, so with no voip recorder it returns
     * STATE_UNINITIALIZED whatever the mic recorder is doing.
     */
    override fun getRecorderState(): Int {
        return voipRecorder?.state ?: AudioRecord.STATE_UNINITIALIZED
    }

    override fun startReadThreads() {
        LogUtils.info(TAG, "processReadData start")
        //消费数据
        AsrTaskRunner.submit("read_queue") {
            LogUtils.info(TAG, "processReadData: read queue start $state")
            while (true) {
                // Reset on every pass of the outer loop so each delivered pair uses fresh chunks.
                var voipData: ByteArray? = null
                var micData: ByteArray? = null
                while (true) {
                    if (state != State.RECORDING) {
                        LogUtils.info(TAG, "processReadData: read queue end $state")
                        return@submit
                    }
                    // A chunk already taken is kept across retries, so chunks pair one voip to one
                    // mic in arrival order. Each poll waits at most 40 ms, so a retry costs up to
                    // 80 ms.
                    if (null == voipData) {
                        voipData = voipQueue.poll(40, TimeUnit.MILLISECONDS)
                    }
                    if (null == micData) {
                        micData = micQueue.poll(40, TimeUnit.MILLISECONDS)
                    }
                    // If either side is still missing, the loop runs again. The next pass returns
                    // if recording stopped meanwhile, which drops a half-built pair.
                    if (state != State.RECORDING || voipData == null || micData == null) {
                        continue
                    }
                    // With no callback the pair is still consumed and discarded.
                    callback?.let {
                        it.onAudioData(micData, voipData)
                        it.onVoiceVolume(calculateVolume(micData))
                    }
                    break
                }
            }
        }

        AsrTaskRunner.submit("read_voip") {
            LogUtils.info(TAG, "processReadData: read voip start $state")
            while (state == State.RECORDING) {
                // A new array for each read, because the queued array is handed on to the consumer
                // and must not be refilled.
                val buffer = ByteArray(bufferSize)
                // The count returned by read is not checked, so the whole bufferSize array is
                // queued whatever was filled.
                voipRecorder?.read(buffer, 0, bufferSize)
                voipQueue.offer(buffer)
            }
            // Clearing once the loop ends discards chunks the consumer had not taken before
            // recording stopped.
            voipQueue.clear()
            LogUtils.info(TAG, "processReadData: read voip end $state")
        }
        AsrTaskRunner.submit("read_mic") {
            LogUtils.info(TAG, "processReadData: read voice start $state")
            while (state == State.RECORDING) {
                val buffer = ByteArray(bufferSize)
                micRecorder?.read(buffer, 0, bufferSize)
                micQueue.offer(buffer)
            }
            micQueue.clear()
            LogUtils.info(TAG, "processReadData: read voice end $state")
        }
    }

    override fun startRecorder() {
        // Recorders come from the setters and buffers from allocateBuffers. If any of the four is
        // null, start ends with state ERROR.
        if (voipRecorder == null || micRecorder == null || voipBuffer == null || micBuffer == null) {
            LogUtils.info(
                TAG, "recorder: voip=${voipRecorder == null} mic=${micRecorder == null}" +
                        " voipBuf=${voipBuffer == null} micBuf=${micBuffer == null}"
            )
            state = State.ERROR
            return
        }
        runCatching {
            voipRecorder!!.startRecording()
            // These bytes never reach the queues. A count of zero or below is only logged, and the
            // start continues.
            val voipRead = voipRecorder!!.read(voipBuffer!!, 0, voipBuffer!!.size)
            if (voipRead <= 0) {
                LogUtils.warn(TAG, "read voip buffer failed: $voipRead")
            }
            micRecorder!!.startRecording()
            val micRead = micRecorder!!.read(micBuffer!!, 0, micBuffer!!.size)
            if (micRead <= 0) {
                LogUtils.warn(TAG, "read mic buffer failed: $micRead")
            }
            // Reached only after both recorders started. An exception from either start or read
            // skips this line and sets ERROR instead.
            state = State.RECORDING
        }.exceptionOrNull()?.let {
            LogUtils.error(TAG, "start() called on illegal mState mState =$state")
            state = State.ERROR
        }
    }

    override fun stopRecorder() {
        LogUtils.info(TAG, "stopRecorder")
        // When isReady is false or a recorder is missing, nothing is stopped and state becomes
        // ERROR.
        if (voipRecorder == null || micRecorder == null || !isReady) {
            LogUtils.error(
                TAG,
                "voipRecorder = $voipRecorder, micRecorder = $micRecorder, state = $state"
            )
            state = State.ERROR
            return
        }
        voipRecorder?.stop()
        micRecorder?.stop()
        // Leaving RECORDING also ends the three read loops at their next state check.
        state = State.STOPPED
    }

    override fun releaseRecorder() {
        LogUtils.info(TAG, "releaseRecorder")
        // The null-safe calls let this run again after an earlier release. Clearing both fields
        // makes a later startRecorder fail its null check.
        voipRecorder?.release()
        voipRecorder = null
        micRecorder?.release()
        micRecorder = null
        state = State.STOPPED
    }

    /**
     * Sizes only the buffers used by the first read in startRecorder; the read loops allocate
     * their own arrays.
     */
    override fun allocateBuffers(bufferSize: Int) {
        voipBuffer = ByteArray(bufferSize)
        micBuffer = ByteArray(bufferSize)
    }

    companion object {
        private const val TAG = "BaseDoubleAudioRecorder"
    }
}
