/*
 * Holds one menu resource ID, which MenuInflater.inflate turns into menu items.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$menu {
  public static int menu_panel_cancel = 0x7f0e0000;

  private R$menu() {
  }
}
