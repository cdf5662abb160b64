/*
 * Receives matched pairs of reference and microphone audio buffers.
 */
package com.coloros.translate.engine.asr;

public interface AecAudioListener extends RecorderCallback {
    void onAudioPair(byte[] refAudio, byte[] micAudio);
}
