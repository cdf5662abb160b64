/*
 * Integer resource IDs for dimensions used by the skin board layout, resolved through Android
 * Resources; the class cannot be instantiated.
 */
package com.coloros.accessibilityassistant.aikit.framework.render;

public final class R$dimen
{
  public static int dp_16 = 2131166650;
  public static int dp_2 = 2131166697;
  public static int skin_board_between_margin = 2131167756;
  public static int skin_board_start_padding = 2131167757;
  public static int skin_item_round_radius = 2131167758;
  public static int skin_item_round_radius_outer = 2131167759;
  
  private R$dimen() {}
}
