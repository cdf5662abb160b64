/*
 * Maps each animation resource name to the integer ID that Android resource APIs such as
 * AnimationUtils.loadAnimation take. The class holds only static fields.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$anim {
  public static int activity_exit_no_alpha = 0x7f01000c;

  public static int coui_slide_enter_fullscreen = 0x7f01004a;

  public static int coui_slide_exit_fullscreen = 0x7f01004b;

  public static int dialog_enter = 0x7f010059;

  public static int dialog_exit = 0x7f01005a;

  public static int sub_title_enter = 0x7f01006c;

  public static int sub_title_enter_interpolator = 0x7f01006d;

  public static int sub_title_exit = 0x7f01006e;

  public static int sub_title_exit_interpolator = 0x7f01006f;

  public static int sub_title_fluid_enter = 0x7f010070;

  public static int sub_title_fluid_enter_interpolator = 0x7f010071;

  public static int sub_title_fluid_exit = 0x7f010072;

  public static int sub_title_fluid_exit_alpha_interpolator = 0x7f010073;

  public static int sub_title_fluid_exit_scale_interpolator = 0x7f010074;

  /**
   * Private, so code outside the class can't create an instance. The IDs are reached statically,
   * for example R$anim.dialog_enter.
   */
  private R$anim() {
  }
}
