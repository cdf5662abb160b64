/*
 * Drives one AudioRecord through the lifecycle inherited from AudioRecorderBase: setRecord
 * supplies it, startRecorder starts capture, startReadThreads reads it on its own thread,
 * stopRecorder stops and joins that thread, and releaseRecorder frees it. The inherited state
 * field is shared with the read thread and alone keeps its loop running, so RECORDING must be
 * reached before startReadThreads or the thread exits at once.
 */
package audio;

import android.media.AudioRecord;

import java.util.Arrays;

import app.audio.AudioRecorderBase;
import app.util2.LogUtils;

/**
 * A recorder with one AudioRecord, read on a thread of its own while recording.
 */
public abstract class RecorderBase extends AudioRecorderBase {
    private static final String TAG = "RecorderBase";
    private AudioRecord record;
    private byte[] buffer;
    private Thread readThread;

    protected void setRecord(AudioRecord record) {
        this.record = record;
        // A record that failed to initialize puts the recorder in ERROR straight away.
        state = record != null && record.getState() == AudioRecord.STATE_INITIALIZED ? State.INITIALIZING : State.ERROR;
    }

    @Override
    protected int getRecorderState() {
        return record == null ? AudioRecord.STATE_UNINITIALIZED : record.getState();
    }

    @Override
    protected void allocateBuffers(int bufferSize) {
        // At least one byte, so a zero or negative size still gives read a non-empty array.
        buffer = new byte[Math.max(bufferSize, 1)];
    }

    @Override
    protected void startRecorder() {
        if (record == null) {
            state = State.ERROR;
            return;
        }
        if (buffer == null) {
            allocateBuffers(bufferSize);
        }
        try {
            record.startRecording();
            state = State.RECORDING;
        } catch (IllegalStateException e) {
            LogUtils.error(TAG, "startRecording error: " + e);
            state = State.ERROR;
        }
    }

    @Override
    protected void startReadThreads() {
        readThread = new Thread(this::readLoop, "recorder_read");
        readThread.start();
    }

    private void readLoop() {
        while (state == State.RECORDING || state == State.PAUSED) {
            // Read once per pass so a concurrent releaseRecorder ends the loop instead of reading
            // a null record.
            AudioRecord current = record;
            if (current == null) {
                return;
            }
            int read = current.read(buffer, 0, buffer.length);
            // While PAUSED the record is still read, but its data is dropped; error counts and
            // empty reads are skipped too.
            if (read <= 0 || state != State.RECORDING || callback == null) {
                continue;
            }
            // Copies only the bytes read, e.g. 640 of a 1280-byte buffer, because the buffer is
            // reused on the next pass.
            byte[] data = Arrays.copyOf(buffer, read);
            try {
                callback.onAudioData(data, null);
                callback.onVoiceVolume(calculateVolume(data));
            } catch (Exception e) {
                LogUtils.error(TAG, "onAudioData error: " + e);
            }
        }
    }

    @Override
    protected void stopRecorder() {
        // Set first so the read loop exits once its current read returns.
        state = State.STOPPED;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "stop error: " + e);
            }
        }
        Thread thread = readThread;
        readThread = null;
        // Joining from the read thread itself would wait forever, so that case is skipped.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    protected void releaseRecorder() {
        if (record != null) {
            record.release();
            record = null;
        }
    }
}
