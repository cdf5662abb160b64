/*
 * Resource IDs for the horizontal and vertical table divider drawables, held as static ints.
 */
package com.support.privacypolicy;

public final class R$drawable {
  public static int coui_component_table_divider_horizontal = 2131231446;

  public static int coui_component_table_divider_vertical = 2131231447;

  private R$drawable() {}
}
