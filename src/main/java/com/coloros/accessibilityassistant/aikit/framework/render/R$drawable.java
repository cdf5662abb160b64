/*
 * Integer resource IDs for two drawables, resolved through Android Resources.
 */
package com.coloros.accessibilityassistant.aikit.framework.render;

public final class R$drawable
{
  public static int file_not_exist = 2131231672;
  public static int skin_panel_download_icon = 2131231833;
  
  private R$drawable() {}
}
