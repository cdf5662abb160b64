/*
 * Holds plural string IDs; Resources.getQuantityString picks the form that matches a given count.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$plurals {
  public static int unit_items = 0x7f0f0007;

  public static int unit_times = 0x7f0f0008;

  private R$plurals() {
  }
}
