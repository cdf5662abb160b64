package com.oplus.aiunit.download.core;

/**
 * Stand-in for the AI Unit download manager's task info: the task's name and state
 * (STATE_* values; 4 while downloading).
 */
public class DownloadInfo {
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_INSTALLED = 6;

    private final String name;
    private final int state;

    public DownloadInfo(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "DownloadInfo{name=" + name + ", state=" + state + "}";
    }
}
