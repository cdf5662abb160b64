/*
 * Gives each dimension resource its integer ID. Resources.getDimension, getDimensionPixelSize or
 * getDimensionPixelOffset turn an ID into a size in pixels for the current screen density. Every
 * value starts with 0x7f07: the app package byte, then the type byte shared by this whole table,
 * and the low 16 bits pick the entry. The fields are public static but not final, so Java treats
 * them as variables. They can't serve as switch case labels, and callers read them at run time
 * instead of inlining a constant.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$dimen {
  /**
   * The landscape and portrait widths are separate resources with separate IDs. Code that wants
   * the one for the current orientation must check the orientation and pick the field itself.
   */
  public static int accessibility_subtitle_max_width_landscape = 0x7f070051;

  public static int accessibility_subtitle_max_width_portrait = 0x7f070052;

  public static int accessibility_tool_bar_height = 0x7f070053;

  public static int aigc_settings_list_margin_bottom = 0x7f070054;

  public static int animation_image_view_width = 0x7f07006d;

  public static int bottom_layout_height = 0x7f070079;

  public static int bottom_layout_width = 0x7f07007a;

  public static int category_top_padding = 0x7f070080;

  public static int color_accessibility_float_ball_margin_x = 0x7f07008b;

  public static int common_margin = 0x7f07008c;

  public static int coui_appbar_margin_top = 0x7f0700e2;

  public static int coui_list_item_left_padding = 0x7f0702cb;

  public static int coui_list_to_ex_top_padding = 0x7f0702d3;

  public static int dialogue_from_item_max_width = 0x7f070566;

  public static int divider_background_height = 0x7f07056a;

  public static int divider_height = 0x7f07056b;

  /**
   * The number in a name such as dp_0 or dp_10 is only part of the name. The size comes from the
   * resource behind the ID, so read it through Resources rather than taking it from the name.
   */
  public static int dp_0 = 0x7f07056c;

  public static int dp_1 = 0x7f070571;

  public static int dp_10 = 0x7f070572;

  public static int dp_11 = 0x7f07057f;

  /**
   * IDs follow the character order of the names, not their numeric part. dp_11 is 0x7f07057f,
   * dp_110 is 0x7f070580 and dp_12 is 0x7f07058a, so dp_110 sits between the other two.
   */
  public static int dp_110 = 0x7f070580;

  public static int dp_114 = 0x7f070584;

  public static int dp_12 = 0x7f07058a;

  public static int dp_130 = 0x7f070596;

  public static int dp_138 = 0x7f07059f;

  public static int dp_14 = 0x7f0705a1;

  public static int dp_140 = 0x7f0705a2;

  public static int dp_146 = 0x7f0705a9;

  public static int dp_15 = 0x7f0705ae;

  public static int dp_153 = 0x7f0705b2;

  public static int dp_158 = 0x7f0705b7;

  public static int dp_16 = 0x7f0705ba;

  public static int dp_160 = 0x7f0705bb;

  public static int dp_17 = 0x7f0705c5;

  public static int dp_170 = 0x7f0705c6;

  public static int dp_176 = 0x7f0705cc;

  public static int dp_18 = 0x7f0705d2;

  public static int dp_19 = 0x7f0705dd;

  /**
   * dp_2 (0x7f0705e9) comes right after dp_19 (0x7f0705dd) because the character 2 sorts after 1.
   * Any code expecting these IDs to rise with the number in the name would get the order wrong.
   */
  public static int dp_2 = 0x7f0705e9;

  public static int dp_20 = 0x7f0705ea;

  public static int dp_200 = 0x7f0705eb;

  public static int dp_203 = 0x7f0705ee;

  public static int dp_209 = 0x7f0705f5;

  public static int dp_21 = 0x7f0705f6;

  public static int dp_210 = 0x7f0705f7;

  public static int dp_220 = 0x7f070602;

  public static int dp_23 = 0x7f07060c;

  public static int dp_230 = 0x7f07060d;

  public static int dp_24 = 0x7f070617;

  public static int dp_240 = 0x7f070618;

  public static int dp_25 = 0x7f070622;

  public static int dp_26 = 0x7f07062d;

  public static int dp_260 = 0x7f07062e;

  public static int dp_28 = 0x7f070645;

  public static int dp_280 = 0x7f070646;

  public static int dp_295 = 0x7f070656;

  public static int dp_3 = 0x7f07065c;

  public static int dp_30 = 0x7f07065d;

  public static int dp_304 = 0x7f070662;

  public static int dp_320 = 0x7f070675;

  public static int dp_328 = 0x7f07067d;

  public static int dp_33 = 0x7f07067f;

  public static int dp_330 = 0x7f070680;

  public static int dp_36 = 0x7f0706a0;

  public static int dp_360 = 0x7f0706a1;

  public static int dp_38 = 0x7f0706a7;

  public static int dp_394 = 0x7f0706ac;

  public static int dp_4 = 0x7f0706ae;

  public static int dp_40 = 0x7f0706af;

  public static int dp_42 = 0x7f0706b5;

  public static int dp_420 = 0x7f0706b6;

  public static int dp_43 = 0x7f0706b9;

  public static int dp_44 = 0x7f0706bc;

  public static int dp_45 = 0x7f0706bd;

  public static int dp_46 = 0x7f0706bf;

  public static int dp_47 = 0x7f0706c3;

  public static int dp_48 = 0x7f0706c6;

  public static int dp_5 = 0x7f0706cc;

  public static int dp_50 = 0x7f0706cd;

  public static int dp_52 = 0x7f0706d2;

  public static int dp_54 = 0x7f0706d6;

  public static int dp_56 = 0x7f0706d9;

  public static int dp_58 = 0x7f0706dd;

  public static int dp_6 = 0x7f0706e0;

  public static int dp_61 = 0x7f0706e3;

  public static int dp_62 = 0x7f0706e4;

  public static int dp_64 = 0x7f0706e9;

  public static int dp_66 = 0x7f0706ec;

  public static int dp_7 = 0x7f0706f0;

  public static int dp_75 = 0x7f0706f9;

  public static int dp_8 = 0x7f0706ff;

  public static int dp_85 = 0x7f070705;

  public static int dp_86 = 0x7f070706;

  public static int dp_88 = 0x7f070708;

  /**
   * dp_9 lands between dp_88 and dp_90 by the same rule. The character 9 sorts after 8, and dp_9
   * is a prefix of dp_90, so 0x7f07070a falls between 0x7f070708 and 0x7f07070b.
   */
  public static int dp_9 = 0x7f07070a;

  public static int dp_90 = 0x7f07070b;

  public static int dp_92 = 0x7f07070d;

  public static int dp_93 = 0x7f07070e;

  public static int dp_94 = 0x7f07070f;

  public static int dp_95 = 0x7f070710;

  public static int dp_96 = 0x7f070711;

  public static int fading_edge_length = 0x7f070722;

  public static int history_save_note_large_screen = 0x7f070735;

  public static int history_save_note_middle_screen = 0x7f070736;

  public static int history_save_note_small_screen = 0x7f070737;

  public static int line_alpha_range_change_offset = 0x7f070748;

  public static int line_width_range_count_height = 0x7f070749;

  public static int navifation_gesture_taskbar_limit = 0x7f0709b2;

  public static int oplus_toast_contain_margin_bottom = 0x7f0709c2;

  public static int oplus_toast_contain_margin_top = 0x7f0709c3;

  public static int oplus_toast_icon_size = 0x7f0709c4;

  public static int oplus_toast_margin = 0x7f0709c5;

  public static int oplus_toast_min_height = 0x7f0709c6;

  public static int oplus_toast_offset_x = 0x7f0709c7;

  public static int oplus_toast_padding_between_icon_text = 0x7f0709c8;

  public static int oplus_toast_text_margin_vertical = 0x7f0709c9;

  public static int oplus_toast_text_min_height2 = 0x7f0709ca;

  public static int oplus_toast_text_single_margin_vertical = 0x7f0709cb;

  public static int oplus_toast_text_size = 0x7f0709cc;

  public static int oplus_toast_text_view_has_icon_max_single_width = 0x7f0709cd;

  public static int oplus_toast_two_line_padding_vertical = 0x7f0709ce;

  public static int panel_user_notice_height = 0x7f0709d8;

  public static int setting_app_icon_w = 0x7f070a0b;

  /**
   * Like the dp_ entries, the sp_ names hold no value themselves. getDimension returns the pixel
   * size computed from the resource's declared unit and the current display metrics.
   */
  public static int sp_12 = 0x7f070a14;

  public static int sp_14 = 0x7f070a16;

  public static int sp_15 = 0x7f070a17;

  public static int sp_16 = 0x7f070a18;

  public static int standard_scroll_height = 0x7f070a35;

  public static int text_segment_dp = 0x7f070ab4;

  public static int title_alpha_rang_min_count_height = 0x7f070ab6;

  public static int title_below_toolbar_height = 0x7f070ab7;

  public static int title_margin_top_change_offset = 0x7f070ab8;

  public static int title_text_padding = 0x7f070ab9;

  public static int toolbar_margin_top = 0x7f070ace;

  public static int toolbar_title_start_change_offset = 0x7f070ae2;

  /**
   * Private constructor keeps the table from being instantiated outside the class; together with
   * the final modifier, only the static fields are usable.
   */
  private R$dimen() {
  }
}
