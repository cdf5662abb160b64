package com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio;

import java.util.ArrayList;

/**
 * 录音状态回调
 */
public interface AudioChunkCallback {
    /**
     * The apps recording now, and whether any recording is active.
     */
    void onAudioChunk(ArrayList<AudioDetailData> audioChunk, boolean isLast);
}
