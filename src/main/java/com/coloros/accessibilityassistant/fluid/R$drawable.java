/*
 * Holds integer IDs of drawable resources for settings and guide images, logos, icons,
 * backgrounds, ripples and toast backgrounds. An ID becomes an image only when code asks Android
 * resources for it, and the image returned can vary with screen size, density or night mode
 * through resource qualifiers.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$drawable {
    /**
     * Several images come as a base name plus _fold and _table forms with consecutive IDs, for
     * example ai_call_summary_setting 2131231325, _fold 2131231326 and _table 2131231327. These
     * are three separate resources, and nothing in this class chooses among them, so a caller must
     * pick one.
     */
    public static int ai_call_summary_setting = 2131231325;
    public static int ai_call_summary_setting_fold = 2131231326;
    public static int ai_call_summary_setting_table = 2131231327;
    public static int ai_summary_logo = 2131231328;
    public static int ai_summary_setting_none = 2131231329;
    public static int ai_summary_setting_none_fold = 2131231330;
    public static int ai_summary_setting_none_table = 2131231331;
    public static int ai_voicescribe_logo = 2131231332;
    public static int app_icon = 2131231333;
    public static int back_btn = 2131231336;
    public static int background_gradient = 2131231337;
    public static int change_collect_expander_close_default = 2131231350;
    public static int color_statusbar_bg = 2131231362;
    public static int color_toolbar_bg = 2131231363;
    public static int color_toolbar_largest_title_bg = 2131231364;
    public static int emoji_flag = 2131231646;
    public static int exp_app_icon = 2131231647;
    public static int global_logo = 2131231674;
    /**
     * guide_bg, guide_bg_land and guide_bg_middle are likewise three distinct IDs, 2131231676 to
     * 2131231678, each selected by its own name.
     */
    public static int guide_bg = 2131231676;
    public static int guide_bg_land = 2131231677;
    public static int guide_bg_middle = 2131231678;
    public static int guide_global_audio = 2131231679;
    public static int guide_record = 2131231680;
    public static int guide_record_fold = 2131231681;
    public static int guide_record_table = 2131231682;
    public static int guide_tips_ai_summary = 2131231683;
    public static int guide_tips_ai_summary_fold = 2131231684;
    public static int guide_tips_ai_summary_table = 2131231685;
    public static int guide_tips_record = 2131231686;
    public static int guide_tips_record_fold = 2131231687;
    public static int guide_tips_record_table = 2131231688;
    public static int guide_tips_subtitle = 2131231689;
    public static int guide_tips_subtitle_fold = 2131231690;
    public static int guide_tips_subtitle_table = 2131231691;
    public static int history = 2131231692;
    public static int icon_control_center_normal = 2131231729;
    public static int icon_expend_new_24 = 2131231730;
    public static int icon_next_new = 2131231732;
    /**
     * language_setting_dark has its own ID, 2131231736, one above language_setting, so code that
     * wants that form must name it.
     */
    public static int language_setting = 2131231735;
    public static int language_setting_dark = 2131231736;
    public static int note_icon_svg = 2131231799;
    public static int pinflag = 2131231814;
    public static int retry_ripple_bg = 2131231818;
    public static int setting = 2131231829;
    public static int setting_app_icon_background = 2131231830;
    public static int setting_app_icon_foreground = 2131231831;
    public static int setting_app_icon_layer_drawable = 2131231832;
    public static int subtitle_setting_eg = 2131231841;
    public static int text_empty_bg = 2131231864;
    public static int text_ripple_bg = 2131231866;
    public static int third_icon_dingding = 2131231872;
    public static int third_icon_feishu = 2131231873;
    public static int third_icon_meeting = 2131231874;
    public static int third_icon_qq = 2131231875;
    public static int third_icon_wechat = 2131231876;
    public static int third_icon_wework = 2131231877;
    public static int toast_bg_double_line = 2131231879;
    public static int toast_bg_mutl_line = 2131231880;
    /**
     * welcome_item_1 to welcome_item_3 are consecutive IDs, 2131231885 to 2131231887.
     */
    public static int welcome_item_1 = 2131231885;
    public static int welcome_item_2 = 2131231886;
    public static int welcome_item_3 = 2131231887;

    /**
     * Private and empty, so the class is never instantiated and is used only through its static
     * fields.
     */
    private R$drawable() {
    }
}
