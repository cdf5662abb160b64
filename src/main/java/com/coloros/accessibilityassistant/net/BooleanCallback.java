/*
 * Single-method callback that delivers one boolean result to its caller.
 */
package com.coloros.accessibilityassistant.net;

public interface BooleanCallback {
    void onResult(boolean value);
}
