package com.oplus.aiunit.toolkits.callback;

/**
 * Stand-in for the AI Unit toolkit's authorization callback.
 */
public interface AuthorizeCallback {
    void onSuccess();

    void onFail(int errorCode);
}
