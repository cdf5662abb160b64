package com.oplus.aiunit.core.data;

/**
 * Stand-in for the AI Unit platform's download types (com.oplus.aiunit.core.data.DownloadType):
 * what a scene still needs to download.
 */
public final class DownloadType {
    /** Nothing to download: the scene's models are installed. */
    public static final int DOWNLOAD_NONE = 0;
    /** The scene's models must be downloaded before use. */
    public static final int DOWNLOAD_FULL = 1;

    private DownloadType() {
    }
}
