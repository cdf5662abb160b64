/*
 * Holds one style resource ID, for bold button text.
 */
package com.support.privacypolicy;

public final class R$style {
  public static int boldAppearanceButton = 2131887877;

  private R$style() {}
}
