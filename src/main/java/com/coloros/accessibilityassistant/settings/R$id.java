/*
 * Names view ids so code can find views declared in layouts, usually with findViewById, and can
 * compare them with View.getId inside shared listeners.
 */
package com.coloros.accessibilityassistant.settings;

/**
 * The fields are not final, so they are not constant expressions and cannot serve as case labels
 * in a Java switch; compare them with if-else chains instead.
 */
public final class R$id {
    public static int AVAILABLE = 2131296259;
    public static int UNAVAILABLE = 2131296279;
    /**
     * An id field exists if any layout declares it, but findViewById only searches the current
     * hierarchy and returns null when no view there carries the id, so lookups of views that only
     * some layouts contain need a null check.
     */
    public static int alertTitle = 2131296351;
    public static int alert_title_scroll_view = 2131296352;
    public static int anim_container = 2131296360;
    /**
     * app_bar_layout and appbar_layout are two distinct ids; a lookup with one will not find a
     * view tagged with the other.
     */
    public static int app_bar_layout = 2131296374;
    public static int appbar_layout = 2131296375;
    public static int autoStartRootView = 2131296386;
    public static int btn_confirm = 2131296416;
    public static int btn_subtitles_setting_apply = 2131296422;
    public static int card_entrance_preference_layout = 2131296441;
    public static int color_accessibility_content_view = 2131296477;
    public static int color_preference_header = 2131296478;
    public static int contentPanel = 2131296491;
    public static int content_container = 2131296493;
    public static int content_layout = 2131296494;
    public static int coui_security_alert_dialog_checkbox = 2131296528;
    public static int custom = 2131296542;
    public static int customPanel = 2131296547;
    public static int cv_pre = 2131296553;
    public static int description = 2131296568;
    public static int divider_line = 2131296588;
    public static int done = 2131296589;
    public static int ep_open_source_content = 2131296621;
    public static int fragment_container = 2131296657;
    /**
     * guide_bg here is a view id, and R$drawable.guide_bg is a separate drawable id with the same
     * name; the numbers differ, so passing one where the other is expected does not reach the
     * intended resource.
     */
    public static int guide_bg = 2131296671;
    public static int horizontal = 2131296684;
    public static int icon = 2131296686;
    public static int img = 2131296698;
    public static int indicator = 2131296704;
    public static int key_glide_url = 2131296731;
    public static int key_language_bg_change = 2131296732;
    public static int listPanel = 2131296760;
    public static int listView = 2131296762;
    public static int message_container = 2131296814;
    public static int my_icon_view = 2131296851;
    public static int name = 2131296853;
    public static int open_scroll = 2131296891;
    public static int opentoolbar = 2131296906;
    public static int pager = 2131296915;
    public static int parentPanel = 2131296931;
    public static int preference_highlighted = 2131296967;
    public static int privacy_policy = 2131296969;
    public static int recently_container = 2131296986;
    public static int recently_menu_tv = 2131296987;
    public static int recently_rotate_view = 2131296988;
    public static int recycler_view = 2131296992;
    public static int scrollView = 2131297033;
    public static int scroll_button = 2131297034;
    public static int scroll_text = 2131297037;
    public static int section_seek_bar_font_size = 2131297054;
    public static int seek_bar_bg_alpha = 2131297055;
    /**
     * The small_land_ ids are distinct from btn_confirm, description and guide_bg, so code that
     * wires both sets of views must look up each set by its own ids.
     */
    public static int small_land_btn_confirm = 2131297092;
    public static int small_land_btn_exit = 2131297093;
    public static int small_land_button_layout = 2131297094;
    public static int small_land_content_layout = 2131297095;
    public static int small_land_description = 2131297096;
    public static int small_land_guide_bg = 2131297097;
    public static int statement_protocol = 2131297129;
    public static int subtitle_cancel = 2131297140;
    public static int subtitle_preview = 2131297141;
    public static int subtitle_preview_preference_layout = 2131297142;
    public static int subtitle_setting_view = 2131297144;
    public static int summary = 2131297150;
    public static int summary_container = 2131297151;
    public static int text = 2131297181;
    public static int title = 2131297211;
    public static int title_template = 2131297217;
    public static int toast_bg = 2131297219;
    public static int toast_container = 2131297220;
    public static int toolbar = 2131297223;
    public static int toolbar_title = 2131297224;
    public static int topPanel = 2131297226;
    public static int tv_bg_alpha = 2131297250;
    public static int tv_font_size_des = 2131297255;
    public static int tv_message = 2131297263;
    public static int txt_bottom_fixed = 2131297277;
    public static int txt_exit = 2131297279;
    public static int txt_statement = 2131297281;
    public static int txt_title = 2131297283;
    public static int vertical = 2131297300;
    
    /**
     * Private constructor keeps the class a static-only holder.
     */
    private R$id() {
    }
}
