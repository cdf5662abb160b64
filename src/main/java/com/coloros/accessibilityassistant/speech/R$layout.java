/*
 * Maps layout resource names to IDs for LayoutInflater.inflate, Activity.setContentView and
 * similar calls that build view trees from the resource. The fields share the 0x7f0c prefix and,
 * being static but not final, are read at run time rather than inlined.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$layout {
  public static int activity_history_list = 0x7f0c001c;

  public static int activity_placeholder = 0x7f0c001d;

  public static int activity_settings = 0x7f0c001e;

  public static int activity_settings_privacy = 0x7f0c001f;

  public static int aigc_settings_activity = 0x7f0c0022;

  public static int appbar_with_divider_layout = 0x7f0c0023;

  public static int auto_start_panel_layout = 0x7f0c0024;

  public static int basic_statement_protocol = 0x7f0c0026;

  public static int collapsed_toolbar_icon_layout = 0x7f0c0027;

  public static int collapsing_appbar_layout = 0x7f0c0028;

  public static int color_preference_list_fragment = 0x7f0c0029;

  public static int common_app_bar = 0x7f0c002a;

  public static int coui_bottom_assignment_alert_dialog_layout = 0x7f0c0032;

  public static int coui_dialog_limit_height_list = 0x7f0c005e;

  public static int coui_language_alert_dialog_layout = 0x7f0c0066;

  public static int coui_save_subtitle_dialog_layout = 0x7f0c00ae;

  public static int custom_coui_component_card_instruction_description_page = 0x7f0c00c3;

  public static int custom_coui_component_card_instruction_preference = 0x7f0c00c4;

  public static int custom_coui_component_subtitle_preview_preference = 0x7f0c00c5;

  public static int custom_coui_preferce_percent = 0x7f0c00c6;

  public static int custom_full_page_statement = 0x7f0c00c8;

  public static int custom_subtitle_setting_view = 0x7f0c00c9;

  /**
   * float_ball_view, float_bottom_remove_layout and the float_panel_ entries are separate layouts.
   * Inflating one builds only that file's views, plus any layouts that file itself includes.
   */
  public static int float_ball_view = 0x7f0c00e1;

  public static int float_bottom_remove_layout = 0x7f0c00e2;

  public static int float_panel_control = 0x7f0c00e3;

  public static int float_panel_reading = 0x7f0c00e4;

  public static int float_panel_title = 0x7f0c00e5;

  public static int float_panel_trans = 0x7f0c00e6;

  public static int float_panel_view = 0x7f0c00e7;

  public static int fragment_privacy_policy = 0x7f0c00e9;

  public static int item_eip_detail = 0x7f0c00f0;

  public static int item_history = 0x7f0c00f1;

  public static int item_history_tips = 0x7f0c00f2;

  public static int layout_information_header = 0x7f0c00fe;

  public static int layout_toast = 0x7f0c00ff;

  /**
   * A layout ID names the XML file to inflate, while the views inside it are found through R$id.
   * network_layout exists here as 0x7f0c013a and in R$id as 0x7f09025d, and the two values are not
   * interchangeable.
   */
  public static int network_layout = 0x7f0c013a;

  public static int open_source_statement = 0x7f0c0141;

  public static int preference_distance_40 = 0x7f0c0147;

  public static int text_description_preference_oplus = 0x7f0c0162;

  public static int text_toast_oplus = 0x7f0c0163;

  public static int translation_item_top_view = 0x7f0c0165;

  public static int translation_item_updating_view = 0x7f0c0166;

  public static int translation_item_view = 0x7f0c0167;

  public static int translation_right_item_view = 0x7f0c0168;

  public static int view_picture_preview = 0x7f0c0169;

  /**
   * Private constructor: only static access is possible from outside.
   */
  private R$layout() {
  }
}
