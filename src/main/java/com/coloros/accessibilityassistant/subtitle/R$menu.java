/*
 * Holds integer resource IDs for three menus, including light and dark subtitle toolbar menus.
 */
package com.coloros.accessibilityassistant.subtitle;

public final class R$menu {
    public static int menu_panel_cancel = 2131623936;
    public static int menu_subtitle_toolbar = 2131623938;
    public static int menu_subtitle_toolbar_dark = 2131623939;

    private R$menu() {
    }
}
