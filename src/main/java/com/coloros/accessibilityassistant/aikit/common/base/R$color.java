/*
 * Holds the integer resource id of the toast text color.
 */
package com.coloros.accessibilityassistant.aikit.common.base;

public final class R$color {

    private R$color() {
    }

    public static int oplus_toast_text_color = 2131102582;

}
