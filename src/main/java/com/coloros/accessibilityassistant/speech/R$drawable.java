/*
 * Assigns an integer ID to each drawable resource. A view takes one through setImageResource or
 * setBackgroundResource, and ContextCompat.getDrawable loads one for the current configuration.
 * Each value carries the 0x7f08 prefix: the app package byte, then this table's type byte. The
 * fields are static but not final, so they are read at run time and can't be switch case labels.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$drawable {
  /**
   * Entries that differ only by a suffix such as _fold or _table are distinct resources with
   * distinct IDs. This table holds no selection logic, so choosing among them is up to the caller.
   */
  public static int ai_call_summary_setting = 0x7f08025d;

  public static int ai_call_summary_setting_fold = 0x7f08025e;

  public static int ai_call_summary_setting_table = 0x7f08025f;

  public static int ai_summary_logo = 0x7f080260;

  public static int ai_summary_setting_none = 0x7f080261;

  public static int ai_summary_setting_none_fold = 0x7f080262;

  public static int ai_summary_setting_none_table = 0x7f080263;

  public static int ai_voicescribe_logo = 0x7f080264;

  public static int app_icon = 0x7f080265;

  public static int back_btn = 0x7f080268;

  public static int background_gradient = 0x7f080269;

  public static int change_collect_expander_close_default = 0x7f080276;

  public static int color_accessibilit_reading_popup = 0x7f080277;

  public static int color_accessibility_button_continu = 0x7f080278;

  public static int color_accessibility_button_pause = 0x7f080279;

  public static int color_accessibility_float_bg = 0x7f08027a;

  public static int color_accessibility_float_icon = 0x7f08027b;

  public static int color_accessibility_mode_switch_icon = 0x7f08027c;

  public static int color_accessibility_say = 0x7f08027d;

  public static int color_accessibility_send_disabled = 0x7f08027e;

  public static int color_accessibility_send_normal = 0x7f08027f;

  public static int color_accessibility_send_pressed = 0x7f080280;

  public static int color_accessibility_send_selector = 0x7f080281;

  public static int color_statusbar_bg = 0x7f080282;

  public static int color_toolbar_bg = 0x7f080283;

  public static int color_toolbar_largest_title_bg = 0x7f080284;

  public static int delete = 0x7f080394;

  public static int delete_white = 0x7f080395;

  public static int emoji_flag = 0x7f08039e;

  public static int exp_app_icon = 0x7f08039f;

  public static int global_logo = 0x7f0803ba;

  public static int guide_bg = 0x7f0803bc;

  public static int guide_bg_land = 0x7f0803bd;

  public static int guide_bg_middle = 0x7f0803be;

  public static int guide_global_audio = 0x7f0803bf;

  public static int guide_record = 0x7f0803c0;

  public static int guide_record_fold = 0x7f0803c1;

  public static int guide_record_table = 0x7f0803c2;

  public static int guide_tips_ai_summary = 0x7f0803c3;

  public static int guide_tips_ai_summary_fold = 0x7f0803c4;

  public static int guide_tips_ai_summary_table = 0x7f0803c5;

  public static int guide_tips_record = 0x7f0803c6;

  public static int guide_tips_record_fold = 0x7f0803c7;

  public static int guide_tips_record_table = 0x7f0803c8;

  public static int guide_tips_subtitle = 0x7f0803c9;

  public static int guide_tips_subtitle_fold = 0x7f0803ca;

  public static int guide_tips_subtitle_table = 0x7f0803cb;

  public static int history = 0x7f0803cc;

  public static int icon_control_center_normal = 0x7f0803f1;

  public static int icon_expend_new_24 = 0x7f0803f2;

  public static int icon_next_new = 0x7f0803f4;

  public static int language_setting = 0x7f0803f7;

  /**
   * language_setting and language_setting_dark are two separate names. Night-mode resource
   * qualifiers, which swap variants that share one name, won't switch between them, so the caller
   * has to choose the ID.
   */
  public static int language_setting_dark = 0x7f0803f8;

  public static int note_icon_svg = 0x7f080437;

  public static int pinflag = 0x7f080446;

  public static int retry_ripple_bg = 0x7f08044a;

  public static int setting = 0x7f080455;

  public static int setting_app_icon_background = 0x7f080456;

  public static int setting_app_icon_foreground = 0x7f080457;

  public static int setting_app_icon_layer_drawable = 0x7f080458;

  public static int subtitle_setting_eg = 0x7f080461;

  public static int text_blue_bg = 0x7f080477;

  public static int text_empty_bg = 0x7f080478;

  public static int text_green_bg = 0x7f080479;

  public static int text_ripple_bg = 0x7f08047a;

  public static int third_icon_dingding = 0x7f080480;

  public static int third_icon_feishu = 0x7f080481;

  public static int third_icon_meeting = 0x7f080482;

  public static int third_icon_qq = 0x7f080483;

  public static int third_icon_wechat = 0x7f080484;

  public static int third_icon_wework = 0x7f080485;

  public static int toast_bg_double_line = 0x7f080487;

  public static int toast_bg_mutl_line = 0x7f080488;

  /**
   * The three welcome_item_ IDs are consecutive, 0x7f08048d, 0x7f08048e and 0x7f08048f, only
   * because their names sort next to each other. They are still separate fields, each referenced
   * by name.
   */
  public static int welcome_item_1 = 0x7f08048d;

  public static int welcome_item_2 = 0x7f08048e;

  public static int welcome_item_3 = 0x7f08048f;

  /**
   * Private constructor: the class is a static lookup table, and nothing outside it can create an
   * instance.
   */
  private R$drawable() {
  }
}
