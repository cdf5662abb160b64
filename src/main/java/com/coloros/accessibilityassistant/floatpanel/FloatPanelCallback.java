/*
 * Receives a float panel's dismissal, size changes and state changes.
 */
package com.coloros.accessibilityassistant.floatpanel;

public interface FloatPanelCallback {
    void onDismiss();

    void onSizeChanged(int width, int height);

    void onStateChanged(int state);
}
