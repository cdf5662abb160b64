package com.oplus.aiunit.toolkits.callback;

/**
 * Stand-in for the AI Unit toolkit's request callback: the request's result code (0 = done).
 */
public interface RequestCallback {
    void onResult(int result);
}
