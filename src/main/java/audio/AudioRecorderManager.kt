package audio

import app.audio.AudioRecorderBase
import app.audio.RecordTypeUtils
import app.util2.LogUtils

/**
 * Creates an engine's recorder for a record type and holds back the named tasks that need it
 * (start ASR, save a file) until it exists; a task posted again under the same name replaces the
 * waiting one. release forgets the recorder and drops what still waits.
 */
class AudioRecorderManager(private val listener: Listener) {

    interface Listener {
        fun onAudioRecorderCreated(r: AudioRecorderBase?)
    }

    private val pending = LinkedHashMap<String, () -> Unit>()

    @Volatile
    private var created = false

    fun createRecorder(recordType: String?, recordUid: Int, blackList: ArrayList<Int>?) {
        val recorder = runCatching {
            RecordTypeUtils.createRecorder(
                recordType ?: RecordTypeUtils.getRecordTypes(),
                recordUid,
                blackList?.mapTo(ArrayList()) { it.toString() } ?: ArrayList()
            )
        }.onFailure {
            LogUtils.error(TAG, "createRecorder error: $it")
        }.getOrNull()
        listener.onAudioRecorderCreated(recorder)
        if (recorder != null) {
            val tasks = synchronized(pending) {
                created = true
                pending.values.toList().also { pending.clear() }
            }
            tasks.forEach { it() }
        }
    }

    fun postTask(name: String, task: () -> Unit) {
        val runNow = synchronized(pending) {
            if (!created) {
                pending[name] = task
            }
            created
        }
        if (runNow) {
            task()
        }
    }

    fun cancelTask(name: String) {
        synchronized(pending) { pending.remove(name) }
    }

    fun cancelTasksWithPrefix(prefix: String) {
        synchronized(pending) { pending.keys.removeAll { it.startsWith(prefix) } }
    }

    fun release() {
        synchronized(pending) {
            created = false
            pending.clear()
        }
    }

    companion object {
        private const val TAG = "AudioRecorderManager"
    }
}
