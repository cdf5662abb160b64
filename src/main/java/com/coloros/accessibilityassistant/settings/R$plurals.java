/*
 * Names quantity strings; getQuantityString(unit_items, 3, 3) picks the form for a count of 3 and
 * formats the second 3 into it.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$plurals {
    public static int unit_items = 2131689479;
    public static int unit_times = 2131689480;
    
    private R$plurals() {
    }
}
