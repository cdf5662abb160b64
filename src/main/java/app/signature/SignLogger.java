/*
 * Sends the signature helpers' debug messages to LogUtils under the single tag Signature.
 */
package app.signature;

import app.util2.LogUtils;

/**
 * The signature helpers' log.
 */
final class SignLogger {
    private static final String TAG = "Signature";

    private SignLogger() {
    }

    static void debug(String msg) {
        LogUtils.debug(TAG, msg);
    }
}
