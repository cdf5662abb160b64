/*
 * Single named integer constant for the runtime kit panel theme.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public final class R$style {
    public static int RuntimeKitPanelTheme = 2131886894;

    private R$style() {
    }
}
