/*
 * Builds a mono 16-bit PCM recorder at the third supported rate whose record comes from
 * AudioRecordFactory, given the output path and read mode, rather than from a device AudioRecord;
 * it sets no audio source and checks no permission.
 */
package com.coloros.translate.engine.asr;

import android.media.AudioFormat;
import app.audio.AudioRecorderBase;
import audio.RecorderBase;

public class FileAudioRecorder extends RecorderBase {
    private FileAudioRecorder(int sampleRateInHz, int channelConfig, int audioFromat, String outPath, int readMode) {
        int minBufferSize = getMinBufferSize(sampleRateInHz, channelConfig, audioFromat);
        this.bufferSize = minBufferSize / 2;
        setRecord(AudioRecordFactory.create(sampleRateInHz, channelConfig, audioFromat, outPath, readMode, null));
    }

    public static FileAudioRecorder create(String outPath, int readMode) {
        return new FileAudioRecorder(AudioRecorderBase.getSupportedRates()[2], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, outPath, readMode);
    }
}
