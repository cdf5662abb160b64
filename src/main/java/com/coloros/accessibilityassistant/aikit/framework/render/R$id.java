/*
 * Integer view IDs used to look up views by id, such as with findViewById.
 */
package com.coloros.accessibilityassistant.aikit.framework.render;

public final class R$id
{
  public static int download = 2131296590;
  public static int item_container = 2131296712;
  public static int iv_skin_bg = 2131296724;
  public static int progress = 2131296970;
  
  private R$id() {}
}
