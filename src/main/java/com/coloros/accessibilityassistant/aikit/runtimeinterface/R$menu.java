/*
 * Single named integer constant for the panel container menu.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public final class R$menu {
    public static int runtime_panel_container_menu = 2131623942;

    private R$menu() {
    }
}
