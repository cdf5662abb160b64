/*
 * Integer resource IDs for the pick colors and the skin stroke color, used in Android Resources
 * lookups; the private constructor prevents instantiation.
 */
package com.coloros.accessibilityassistant.aikit.framework.render;

public final class R$color
{
  public static int pick_color_blue = 2131102588;
  public static int pick_color_default = 2131102589;
  public static int pick_color_gray = 2131102590;
  public static int pick_color_green = 2131102591;
  public static int pick_color_orange = 2131102592;
  public static int pick_color_red = 2131102593;
  public static int pick_color_yellow = 2131102594;
  public static int skin_stroke = 2131102622;
  
  private R$color() {}
}
