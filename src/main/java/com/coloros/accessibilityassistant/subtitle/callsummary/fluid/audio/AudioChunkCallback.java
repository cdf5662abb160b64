package com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio;

import java.util.ArrayList;

/**
 * 音频分段回调
 */
public interface AudioChunkCallback {
    /**
     * isLast marks the final chunk handed to this callback; each chunk is a list of byte arrays.
     */
    void onAudioChunk(ArrayList<byte[]> audioChunk, boolean isLast);
}
