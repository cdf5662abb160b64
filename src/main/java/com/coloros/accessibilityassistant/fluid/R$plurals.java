/*
 * Holds two plurals IDs; a quantity-string lookup with either one picks the wording for a count.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$plurals {
    public static int unit_items = 2131689479;
    public static int unit_times = 2131689480;

    private R$plurals() {
    }
}
