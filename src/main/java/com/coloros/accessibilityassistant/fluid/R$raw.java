/*
 * Holds one raw resource ID, read as a byte stream through openRawResource.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$raw {
    public static int screenshot = 2131755015;

    private R$raw() {
    }
}
