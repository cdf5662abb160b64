/*
 * Holds the integer resource ID of one raw resource, screenshot, and cannot be instantiated.
 */
package com.coloros.accessibilityassistant.subtitle;

public final class R$raw {
    public static int screenshot = 2131755015;

    private R$raw() {
    }
}
