/*
 * Callback receiving retry count changes, progress and recognized-text results.
 */
package com.coloros.accessibilityassistant.retrymanager;

public interface RetryListener {
    void onRetryCountChanged(int value);

    void onRetryProgress(int current, int total);

    void onRetryAsrResult(String result);
}
