/*
 * Integer resource ID of the skin board item layout, used when inflating it.
 */
package com.coloros.accessibilityassistant.aikit.framework.render;

public final class R$layout
{
  public static int skin_board_item = 2131493212;
  
  private R$layout() {}
}
