/*
 * Holds two XML resource IDs as mutable static int fields with consecutive values.
 */
package com.coloros.accessibilityassistant.summary;

public final class R$xml {
    public static int aigc_settings_preference_list = 2132017152;
    public static int call_aigc_settings_preference_list = 2132017153;

    private R$xml() {
    }
}
