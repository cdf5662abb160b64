/*
 * Same construction as the call recorder but on the MIC source and mono: 16-bit PCM at the third
 * rate of getSupportedRates(), with the AudioRecord created only when RECORD_AUDIO is granted.
 */
package com.coloros.translate.engine.asr;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.audio.AudioRecorderBase;
import audio.RecorderBase;

import app.util2.LogUtils;

import androidx.core.content.ContextCompat;

import appcontext.AppContextHolder;

public class MicAudioRecorder extends RecorderBase {
    private MicAudioRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFromat) {
        this.audioSource = audioSource;
        int minBufferSize = getMinBufferSize(sampleRateInHz, channelConfig, audioFromat);
        // bufferSize keeps half the minimum while AudioRecord gets the whole minimum; 3840 gives
        // 1920.
        this.bufferSize = minBufferSize / 2;
        // Lacking the permission, only an error is logged and the recorder is returned without a
        // record.
        if (ContextCompat.checkSelfPermission(AppContextHolder.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            setRecord(new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFromat, minBufferSize));
            return;
        }
        LogUtils.error("MicAudioRecorder", "no permission mic");
    }

    public static MicAudioRecorder create() {
        return new MicAudioRecorder(MediaRecorder.AudioSource.MIC, AudioRecorderBase.getSupportedRates()[2], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }
}
