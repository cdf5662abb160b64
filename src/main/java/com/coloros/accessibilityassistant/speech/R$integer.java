/*
 * Holds the ID of one integer resource, read with Resources.getInteger.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$integer {
  public static int common_app_name_version = 0x7f0a0005;

  private R$integer() {
  }
}
