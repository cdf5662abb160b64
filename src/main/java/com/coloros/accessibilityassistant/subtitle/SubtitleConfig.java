/*
 * Holds enabled and visible flags, which are false until set, and a title with a fixed default
 * string.
 */
package com.coloros.accessibilityassistant.subtitle;

public final class SubtitleConfig {

    private boolean enabled;
    private boolean visible;

    private String title = "语音转文字";


    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final void setVisible(boolean z) {
        this.visible = z;
    }
}
