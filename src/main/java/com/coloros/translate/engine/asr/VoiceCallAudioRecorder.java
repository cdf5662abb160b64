/*
 * Creates a recorder on the voice-call audio source using mono 16-bit PCM at the third rate in
 * AudioRecorderBase's sample rate list. The platform AudioRecord is attached only when
 * RECORD_AUDIO is granted; otherwise only an error is logged.
 */
package com.coloros.translate.engine.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import appcontext.AppContextHolder;
import app.audio.AudioRecorderBase;
import audio.RecorderBase;
import app.util2.LogUtils;

public class VoiceCallAudioRecorder extends RecorderBase {
    private VoiceCallAudioRecorder(int source, int sampleRate, int channel, int bit) {
        this.audioSource = source;
        int minBuff = getMinBufferSize(sampleRate, channel, bit);
        // bufferSize takes half the platform minimum, while the AudioRecord is built with the full
        // minimum.
        this.bufferSize = minBuff / 2;
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(AppContextHolder.getContext(), "android.permission.RECORD_AUDIO") == 0) {
            setRecord(new AudioRecord(source, sampleRate, channel, bit, minBuff));
        } else {
            LogUtils.error("VoiceCallAudioRecorder", "no permission voice call");
        }
    }

    public static VoiceCallAudioRecorder getInstance() {
        LogUtils.info("VoiceCallAudioRecorder", "get voice call recorder");
        return new VoiceCallAudioRecorder(MediaRecorder.AudioSource.VOICE_CALL, AudioRecorderBase.getSampleRates()[2], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }
}
