/*
 * Holds IDs of color resources. Context.getColor or ContextCompat.getColor turns an ID into the
 * actual color for the current theme and configuration. The int here is only an ID, so passing it
 * straight to a method that wants an ARGB color gives a wrong color.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$color {
  public static int assignment_color = 0x7f060098;

  public static int bg_follow_suit_night_color = 0x7f06009d;

  public static int btn_text_disable = 0x7f0600ae;

  public static int color4 = 0x7f0600b7;

  public static int color_FF2AD181 = 0x7f0600b8;

  public static int color_ball_text = 0x7f0600b9;

  public static int color_hint = 0x7f0600ba;

  public static int color_jump = 0x7f0600bb;

  public static int color_panel_text = 0x7f0600bc;

  public static int color_setting_instruction = 0x7f0600bd;

  public static int couiWhite = 0x7f0604c1;

  public static int coui_animate_text_end_color_default = 0x7f060566;

  public static int coui_animate_text_start_color_default = 0x7f060567;

  public static int oplus_toast_text_color = 0x7f060b76;

  public static int pin_flag_text_bg = 0x7f060b83;

  public static int preference_highlight_color = 0x7f060b86;

  /**
   * Private so no instance can be made from outside; every member is static.
   */
  private R$color() {
  }
}
