/*
 * Callback that receives either an error code with a message, or a result string.
 */
package com.oplus.aiunit.speech.summary.config;

public interface TranslateConfigCallback {
    void onError(int code, String message);

    void onSuccess(String result);
}
