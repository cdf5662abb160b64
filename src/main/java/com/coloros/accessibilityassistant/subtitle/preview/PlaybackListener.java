package com.coloros.accessibilityassistant.subtitle.preview;

/**
 * 播放进度与播放控制回调
 */
public interface PlaybackListener {
    /**
     * 播放进度
     */
    void onProgress(long currentPosition);
    /**
     * 切换播放状态
     */
    void toggle();
}
