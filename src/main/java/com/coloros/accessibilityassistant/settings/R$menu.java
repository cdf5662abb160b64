/*
 * Names one menu resource; MenuInflater.inflate(id, menu) adds its items to an existing Menu.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$menu {
    public static int menu_panel_cancel = 2131623936;
    
    private R$menu() {
    }
}
