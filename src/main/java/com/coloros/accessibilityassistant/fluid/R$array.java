/*
 * Holds integer IDs of four array resources: the subtitle close and auto-close items and the
 * summary_choose_language lists.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$array {
    public static int subtitle_auto_close_item = 2130903078;
    public static int subtitle_close_item = 2130903079;
    public static int summary_choose_language = 2130903080;
    public static int summary_choose_language_value = 2130903081;

    private R$array() {
    }
}
