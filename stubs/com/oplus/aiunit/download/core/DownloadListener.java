package com.oplus.aiunit.download.core;

/**
 * Stand-in for the AI Unit download manager's listener of one download task.
 */
public interface DownloadListener {
    void onPrepare(long totalSize, long fileSize);

    void onStart(long startTime, long sizeInBytes);

    void onProgress(long downloadedBytes, long totalBytes, long speedBps);

    void onInstall();

    void onSuccess(long downloadTimeMs, long bytesDownloaded, boolean detectOnly);

    void onFail(int errorCode);

    void onCancel();

    default void onQuery(DownloadInfo downloadInfo) {
    }
}
