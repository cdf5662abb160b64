package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.coloros.translate.engine.asr.RecorderCallback;

import app.util2.LogUtils;

/**
 * Base of the engines' recorders: prepare sizes the buffers, start begins recording and the read
 * threads, which hand each buffer and its volume to the callback; pause and resume hold and
 * continue the delivery; release stops and frees the recorder. The subclass owns the AudioRecords.
 */
public abstract class AudioRecorderBase {
    private static final String TAG = "AudioRecorderBase";
    private static final int[] SAMPLE_RATES = {8000, 11025, 16000, 22050, 44100};

    public enum State {
        INITIALIZING, READY, RECORDING, PAUSED, STOPPED, ERROR
    }

    protected volatile State state = State.INITIALIZING;
    protected int audioSource;
    protected int bufferSize;
    protected RecorderCallback callback;
    private int sampleRate = SAMPLE_RATES[2];
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int[] getSampleRates() {
        return SAMPLE_RATES.clone();
    }

    public static int[] getSupportedRates() {
        return getSampleRates();
    }

    protected abstract int getRecorderState();

    protected abstract void allocateBuffers(int bufferSize);

    protected abstract void startRecorder();

    protected abstract void startReadThreads();

    protected abstract void stopRecorder();

    protected abstract void releaseRecorder();

    protected void configure(int sampleRate, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
    }

    /** Sets the format of the recording and returns the smallest buffer AudioRecord accepts for it. */
    protected int getMinBufferSize(int sampleRate, int channelConfig, int audioFormat) {
        configure(sampleRate, channelConfig, audioFormat);
        return AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public void setVoiceListener(RecorderCallback callback) {
        setCallback(callback);
    }

    public State getState() {
        return state;
    }

    public boolean isReady() {
        return getRecorderState() == AudioRecord.STATE_INITIALIZED && state != State.ERROR;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    /** Bits per second of the raw PCM stream. */
    public int getBitRate() {
        int bits = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        return sampleRate * getChannelCount() * bits;
    }

    public void prepare() {
        if (state == State.ERROR) {
            LogUtils.error(TAG, "prepare() called in error state");
            return;
        }
        allocateBuffers(bufferSize);
        state = State.READY;
    }

    public void start() {
        if (state == State.RECORDING) {
            return;
        }
        startRecorder();
        if (state == State.RECORDING) {
            if (callback != null) {
                callback.onStart();
            }
            startReadThreads();
        }
    }

    public void startRecording() {
        if (state == State.INITIALIZING) {
            prepare();
        }
        start();
    }

    public void pause() {
        if (state == State.RECORDING) {
            state = State.PAUSED;
        }
    }

    public void resume() {
        if (state == State.PAUSED) {
            state = State.RECORDING;
        }
    }

    public void release() {
        boolean wasRecording = state == State.RECORDING || state == State.PAUSED;
        if (wasRecording) {
            stopRecorder();
        }
        releaseRecorder();
        state = State.STOPPED;
        if (wasRecording && callback != null) {
            callback.onStop();
        }
    }

    /** Stops the recording but keeps the recorder, so startRecording can begin again. */
    public void stopRecording() {
        if (state == State.RECORDING || state == State.PAUSED) {
            stopRecorder();
            state = State.READY;
        }
    }

    /** The loudness of 16-bit PCM in decibels (0 for silence). */
    protected double calculateVolume(byte[] data) {
        long sum = 0;
        int samples = data.length / 2;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
            sum += (long) s * s;
        }
        if (samples == 0 || sum == 0) {
            return 0;
        }
        return 10 * Math.log10((double) sum / samples);
    }
}
