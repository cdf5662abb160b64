package com.oplus.aiunit.core.callback;

/**
 * Stand-in for the AI Unit platform's service connection hooks (ConnectionCallback).
 */
public interface ConnectionCallback {
    void onServiceConnect();

    void onServiceConnectFailed(int code);
}
