/*
 * Holds one menu resource ID, which a MenuInflater expands into menu items.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$menu {
    public static int menu_panel_cancel = 2131623936;

    private R$menu() {
    }
}
