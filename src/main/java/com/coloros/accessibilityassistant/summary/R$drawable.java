/*
 * Holds one drawable resource ID as a mutable static int field.
 */
package com.coloros.accessibilityassistant.summary;

public final class R$drawable {
    public static int app_icon = 2131231333;

    private R$drawable() {
    }
}
