/*
 * Supplies the integer IDs that identify views and other ID resources, as passed to findViewById,
 * View.setId or a fragment container argument. Values share the 0x7f09 prefix and follow the
 * character order of the names, with uppercase before lowercase. That is why AVAILABLE
 * (0x7f090003) and UNAVAILABLE (0x7f090017) come before alertTitle (0x7f09005f). The fields are
 * static but not final, so a switch over view IDs can't use them as case labels; compare them with
 * if/else instead.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$id {
  /**
   * Uppercase names are ordinary IDs; their case only affects where they sort.
   */
  public static int AVAILABLE = 0x7f090003;

  public static int UNAVAILABLE = 0x7f090017;

  public static int alertTitle = 0x7f09005f;

  public static int alert_title_scroll_view = 0x7f090060;

  public static int anim_container = 0x7f090068;

  public static int anim_image = 0x7f090069;

  /**
   * appBarLayout, app_bar_layout and appbar_layout are three separate IDs: 0x7f090075, 0x7f090076
   * and 0x7f090077. findViewById matches only the one that the inflated layout actually assigns,
   * and using a near-miss returns null instead of the intended view.
   */
  public static int appBarLayout = 0x7f090075;

  public static int app_bar_layout = 0x7f090076;

  public static int appbar_layout = 0x7f090077;

  public static int autoStartRootView = 0x7f090082;

  public static int ball_btn = 0x7f090086;

  public static int ball_btn_lav = 0x7f090087;

  public static int ball_lav_ing = 0x7f090088;

  public static int ball_subtitle = 0x7f090089;

  public static int ball_subtitle_container = 0x7f09008a;

  public static int ball_subtitle_root_container = 0x7f09008b;

  public static int btn_confirm = 0x7f0900a0;

  public static int btn_subtitles_setting_apply = 0x7f0900a6;

  public static int btn_wrapper = 0x7f0900a7;

  public static int button = 0x7f0900a8;

  public static int button_divider = 0x7f0900ab;

  public static int cancel_rect = 0x7f0900b5;

  public static int card_entrance_preference_layout = 0x7f0900b9;

  public static int collapsingToolbarLayout = 0x7f0900dc;

  public static int color_accessibility_content_view = 0x7f0900dd;

  public static int color_preference_header = 0x7f0900de;

  public static int content = 0x7f0900e9;

  public static int contentPanel = 0x7f0900eb;

  public static int content_container = 0x7f0900ed;

  public static int content_layout = 0x7f0900ee;

  public static int control_icon = 0x7f0900f3;

  public static int control_panel_lav = 0x7f0900f4;

  public static int control_recognize_mode = 0x7f0900f5;

  public static int coui_appbar_subtitle_content = 0x7f0900fc;

  public static int coui_security_alert_dialog_checkbox = 0x7f090110;

  public static int custom = 0x7f09011e;

  public static int customPanel = 0x7f090123;

  public static int cv_pre = 0x7f090129;

  public static int description = 0x7f090138;

  public static int divider_line = 0x7f09014c;

  public static int done = 0x7f09014d;

  public static int empty_layout = 0x7f090166;

  public static int ep_open_source_content = 0x7f09016d;

  public static int fragment_container = 0x7f090191;

  public static int guide_bg = 0x7f09019f;

  /**
   * horizontal and vertical are ID resources with 0x7f09 values. Comparing them with the
   * LinearLayout orientation constants, which are 0 and 1, never matches.
   */
  public static int horizontal = 0x7f0901ac;

  public static int icon = 0x7f0901ae;

  public static int img = 0x7f0901ba;

  public static int indicator = 0x7f0901c0;

  public static int key_glide_url = 0x7f0901db;

  public static int key_language_bg_change = 0x7f0901dc;

  public static int listPanel = 0x7f0901f8;

  public static int listView = 0x7f0901fa;

  public static int message_container = 0x7f09022e;

  public static int my_icon_view = 0x7f090253;

  public static int name = 0x7f090255;

  public static int network_layout = 0x7f09025d;

  public static int open_scroll = 0x7f09027b;

  public static int opentoolbar = 0x7f09028a;

  public static int pager = 0x7f090293;

  public static int panel_control = 0x7f090298;

  public static int panel_dark_view = 0x7f090299;

  public static int panel_light_view = 0x7f09029b;

  public static int panel_reading = 0x7f09029d;

  public static int panel_title = 0x7f09029e;

  public static int panel_trans_lav = 0x7f09029f;

  public static int panel_view = 0x7f0902a0;

  public static int parentPanel = 0x7f0902a3;

  public static int preference_highlighted = 0x7f0902c7;

  public static int privacy_policy = 0x7f0902c9;

  public static int reading_aloud = 0x7f0902d8;

  public static int reading_content = 0x7f0902d9;

  public static int recently_container = 0x7f0902da;

  public static int recently_menu_tv = 0x7f0902db;

  public static int recently_rotate_view = 0x7f0902dc;

  public static int recycler_view = 0x7f0902e0;

  public static int remove_tv = 0x7f0902e3;

  public static int root_view = 0x7f0902f4;

  public static int scrollView = 0x7f090309;

  public static int scroll_button = 0x7f09030a;

  public static int scroll_text = 0x7f09030d;

  public static int section_seek_bar_font_size = 0x7f09031e;

  public static int seek_bar_bg_alpha = 0x7f09031f;

  /**
   * The small_land_ IDs are separate from btn_confirm, description and guide_bg. A layout that
   * uses the small_land_ names must be searched with those names, or findViewById returns null.
   */
  public static int small_land_btn_confirm = 0x7f090344;

  public static int small_land_btn_exit = 0x7f090345;

  public static int small_land_button_layout = 0x7f090346;

  public static int small_land_content_layout = 0x7f090347;

  public static int small_land_description = 0x7f090348;

  public static int small_land_guide_bg = 0x7f090349;

  public static int statement_protocol = 0x7f090369;

  public static int subtitle_cancel = 0x7f090374;

  public static int subtitle_preview = 0x7f090375;

  public static int subtitle_preview_preference_layout = 0x7f090376;

  public static int subtitle_setting_view = 0x7f090378;

  public static int summary = 0x7f09037e;

  public static int summary_container = 0x7f09037f;

  public static int text = 0x7f09039d;

  public static int text_tips = 0x7f0903ad;

  public static int time = 0x7f0903b6;

  public static int tips = 0x7f0903ba;

  public static int title = 0x7f0903bb;

  public static int title_history = 0x7f0903be;

  public static int title_setting = 0x7f0903c0;

  public static int title_template = 0x7f0903c1;

  public static int toast_bg = 0x7f0903c3;

  public static int toast_container = 0x7f0903c4;

  public static int toolbar = 0x7f0903c7;

  public static int toolbar_title = 0x7f0903c8;

  public static int topPanel = 0x7f0903ca;

  /**
   * trans_content, trans_content_item_view, trans_content_layout and trans_contents_view differ by
   * a word or a single letter and hold consecutive IDs 0x7f0903ce to 0x7f0903d1. A slip between
   * them still compiles but finds a different view or null.
   */
  public static int trans_content = 0x7f0903ce;

  public static int trans_content_item_view = 0x7f0903cf;

  public static int trans_content_layout = 0x7f0903d0;

  public static int trans_contents_view = 0x7f0903d1;

  public static int trans_contents_view_layout = 0x7f0903d2;

  public static int trans_reading_view = 0x7f0903d3;

  public static int tv_bg_alpha = 0x7f0903e2;

  public static int tv_font_size_des = 0x7f0903e7;

  public static int tv_message = 0x7f0903ef;

  public static int txt_bottom_fixed = 0x7f0903fd;

  public static int txt_exit = 0x7f0903ff;

  public static int txt_statement = 0x7f090401;

  public static int txt_title = 0x7f090403;

  public static int type = 0x7f090405;

  public static int vertical = 0x7f090414;

  /**
   * Private so the table can't be instantiated from outside; all lookups go through the static
   * fields.
   */
  private R$id() {
  }
}
