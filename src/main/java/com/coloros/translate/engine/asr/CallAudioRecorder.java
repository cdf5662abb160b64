/*
 * Builds a recorder on the VOICE_CALL audio source, 16-bit PCM stereo, at the third rate of
 * getSupportedRates(), which must therefore have at least three entries. The AudioRecord is
 * created only when RECORD_AUDIO is granted.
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

public class CallAudioRecorder extends RecorderBase {
    private static final String TAG = "CallAudioRecorder";

    private CallAudioRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFromat) {
        this.audioSource = audioSource;
        int minBufferSize = getMinBufferSize(sampleRateInHz, channelConfig, audioFromat);
        // The read size is half the minimum, while AudioRecord gets the full minimum: 3840 gives
        // 1920.
        this.bufferSize = minBufferSize / 2;
        // Without the permission no AudioRecord is set, only an error is logged, and create()
        // still returns the recorder.
        if (ContextCompat.checkSelfPermission(AppContextHolder.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            setRecord(new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFromat, minBufferSize));
            return;
        }
        LogUtils.error(TAG, "CallAudioRecorder mic permission fail");
    }

    public static CallAudioRecorder create() {
        return new CallAudioRecorder(MediaRecorder.AudioSource.VOICE_CALL, AudioRecorderBase.getSupportedRates()[2], AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }
}
