/*
 * Holds integer IDs of array resources. A caller passes one to Resources.getStringArray,
 * getIntArray or obtainTypedArray, whichever matches the element type of the array behind the ID.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$array {
  public static int accessibility_text_language_summaries = 0x7f030000;

  public static int accessibility_text_language_type = 0x7f030001;

  public static int accessibility_text_language_value = 0x7f030002;

  public static int accessibility_text_voice_type = 0x7f030003;

  public static int accessibility_text_voice_value = 0x7f030004;

  public static int subtitle_auto_close_item = 0x7f030026;

  public static int subtitle_close_item = 0x7f030027;

  public static int summary_choose_language = 0x7f030028;

  public static int summary_choose_language_value = 0x7f030029;

  /**
   * Blocks instantiation from outside, so only the static IDs are used.
   */
  private R$array() {
  }
}
