package com.oplus.aiunit.toolkits.callback;

/**
 * Stand-in for the AI Unit toolkit's settings callback: an error, a UI event, or the resulting
 * switch state (1 = on / agreed).
 */
public interface SettingsCallback {
    void onError(int code);

    default void onUI(int status) {
    }

    void onSwitch(int status);
}
