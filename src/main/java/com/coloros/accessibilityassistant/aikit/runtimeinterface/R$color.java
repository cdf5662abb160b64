/*
 * Named integer constants for panel colours, held as static fields in a class that cannot be
 * instantiated.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public final class R$color {
    public static int panel_style_tab_text = 2131102584;
    public static int panel_style_tab_text_select = 2131102585;
    public static int panel_text_color = 2131102586;
    public static int panel_transparent = 2131102587;

    private R$color() {
    }
}
