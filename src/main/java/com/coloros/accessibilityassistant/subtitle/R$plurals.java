/*
 * Holds integer resource IDs for the two plural strings unit_items and unit_times.
 */
package com.coloros.accessibilityassistant.subtitle;

public final class R$plurals {
    public static int unit_items = 2131689479;
    public static int unit_times = 2131689480;

    private R$plurals() {
    }
}
