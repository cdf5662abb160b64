/*
 * Holds one raw resource ID, opened as a stream with Resources.openRawResource.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$raw {
  public static int screenshot = 0x7f100007;

  private R$raw() {
  }
}
