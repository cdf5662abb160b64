package com.coloros.accessibilityassistant.fluid;

/**
 * Layout IDs for setContentView or LayoutInflater.inflate. activity_placeholder 2131492893 is
 * 0x7F0C001D, entry 29. Inflation does not check that the views code later looks up by R$id are
 * present.
 */
public final class R$layout {
    public static int activity_placeholder = 2131492893;
    public static int activity_settings = 2131492894;
    public static int activity_settings_privacy = 2131492895;
    public static int aigc_settings_activity = 2131492898;
    public static int appbar_with_divider_layout = 2131492899;
    public static int auto_start_panel_layout = 2131492900;
    public static int basic_statement_protocol = 2131492902;
    public static int collapsed_toolbar_icon_layout = 2131492903;
    public static int color_preference_list_fragment = 2131492905;
    public static int common_app_bar = 2131492906;
    public static int coui_bottom_assignment_alert_dialog_layout = 2131492914;
    public static int coui_dialog_limit_height_list = 2131492958;
    public static int coui_language_alert_dialog_layout = 2131492966;
    public static int coui_save_subtitle_dialog_layout = 2131493038;
    public static int custom_coui_component_card_instruction_description_page = 2131493059;
    public static int custom_coui_component_card_instruction_preference = 2131493060;
    public static int custom_coui_component_subtitle_preview_preference = 2131493061;
    public static int custom_coui_preferce_percent = 2131493062;
    public static int custom_full_page_statement = 2131493064;
    public static int custom_subtitle_setting_view = 2131493065;
    public static int fragment_privacy_policy = 2131493097;
    public static int item_eip_detail = 2131493104;
    public static int layout_information_header = 2131493118;
    public static int layout_toast = 2131493119;
    public static int open_source_statement = 2131493185;
    public static int preference_distance_40 = 2131493191;
    public static int text_description_preference_oplus = 2131493218;
    public static int text_toast_oplus = 2131493219;
    public static int view_picture_preview = 2131493225;

    private R$layout() {
    }
}
