/*
 * Names dimension resources by integer id for layout code; each entry is resolved to a size
 * through Resources at runtime, so the same field can yield different pixel sizes on different
 * screen densities and configurations.
 */
package com.coloros.accessibilityassistant.settings;

/**
 * Values are assigned at build time and can shift when resources are added or removed, so code
 * should refer to the fields by name and never store the raw numbers, for example in preferences
 * or saved state.
 */
public final class R$dimen {
    /**
     * An id is not a length: pass it to Resources.getDimensionPixelSize, which rounds to whole
     * pixels, getDimensionPixelOffset, which truncates, or getDimension for a float; a size of
     * 12.6px comes back as 13, 12 and 12.6 respectively.
     */
    public static int aigc_settings_list_margin_bottom = 2131165268;
    public static int animation_image_view_width = 2131165293;
    public static int bottom_layout_height = 2131165305;
    public static int bottom_layout_width = 2131165306;
    public static int category_top_padding = 2131165312;
    public static int color_accessibility_float_ball_margin_x = 2131165323;
    public static int common_margin = 2131165324;
    public static int coui_appbar_margin_top = 2131165410;
    public static int coui_list_item_left_padding = 2131165899;
    public static int coui_list_to_ex_top_padding = 2131165907;
    public static int dialogue_from_item_max_width = 2131166566;
    public static int divider_background_height = 2131166570;
    public static int divider_height = 2131166571;
    /**
     * The dp_ names carry a number, but the size comes from the resource definition, not the name;
     * read it through Resources rather than computing it from the name with
     * TypedValue.applyDimension.
     */
    public static int dp_0 = 2131166572;
    /**
     * Ids in this block do not rise by a fixed step, since dp_0 is 2131166572, dp_1 is 2131166577
     * and dp_10 is 2131166578, so a neighbouring entry cannot be reached by adding to an id; use
     * the field itself.
     */
    public static int dp_1 = 2131166577;
    public static int dp_10 = 2131166578;
    public static int dp_11 = 2131166591;
    public static int dp_110 = 2131166592;
    public static int dp_114 = 2131166596;
    public static int dp_12 = 2131166602;
    public static int dp_130 = 2131166614;
    public static int dp_138 = 2131166623;
    public static int dp_14 = 2131166625;
    public static int dp_140 = 2131166626;
    public static int dp_146 = 2131166633;
    public static int dp_15 = 2131166638;
    public static int dp_153 = 2131166642;
    public static int dp_158 = 2131166647;
    public static int dp_16 = 2131166650;
    public static int dp_160 = 2131166651;
    public static int dp_17 = 2131166661;
    public static int dp_170 = 2131166662;
    public static int dp_176 = 2131166668;
    public static int dp_18 = 2131166674;
    public static int dp_19 = 2131166685;
    public static int dp_2 = 2131166697;
    public static int dp_20 = 2131166698;
    public static int dp_200 = 2131166699;
    public static int dp_203 = 2131166702;
    public static int dp_209 = 2131166709;
    public static int dp_21 = 2131166710;
    public static int dp_210 = 2131166711;
    public static int dp_220 = 2131166722;
    public static int dp_23 = 2131166732;
    public static int dp_230 = 2131166733;
    public static int dp_24 = 2131166743;
    public static int dp_240 = 2131166744;
    public static int dp_25 = 2131166754;
    public static int dp_26 = 2131166765;
    public static int dp_260 = 2131166766;
    public static int dp_28 = 2131166789;
    public static int dp_280 = 2131166790;
    public static int dp_295 = 2131166806;
    public static int dp_3 = 2131166812;
    public static int dp_30 = 2131166813;
    public static int dp_304 = 2131166818;
    public static int dp_320 = 2131166837;
    public static int dp_328 = 2131166845;
    public static int dp_33 = 2131166847;
    public static int dp_330 = 2131166848;
    public static int dp_36 = 2131166880;
    public static int dp_360 = 2131166881;
    public static int dp_38 = 2131166887;
    public static int dp_394 = 2131166892;
    public static int dp_4 = 2131166894;
    public static int dp_40 = 2131166895;
    public static int dp_42 = 2131166901;
    public static int dp_420 = 2131166902;
    public static int dp_43 = 2131166905;
    public static int dp_44 = 2131166908;
    public static int dp_45 = 2131166909;
    public static int dp_46 = 2131166911;
    public static int dp_47 = 2131166915;
    public static int dp_48 = 2131166918;
    public static int dp_5 = 2131166924;
    public static int dp_50 = 2131166925;
    public static int dp_52 = 2131166930;
    public static int dp_54 = 2131166934;
    public static int dp_56 = 2131166937;
    public static int dp_58 = 2131166941;
    public static int dp_6 = 2131166944;
    public static int dp_61 = 2131166947;
    public static int dp_62 = 2131166948;
    public static int dp_64 = 2131166953;
    public static int dp_66 = 2131166956;
    public static int dp_7 = 2131166960;
    public static int dp_75 = 2131166969;
    public static int dp_8 = 2131166975;
    public static int dp_85 = 2131166981;
    public static int dp_86 = 2131166982;
    public static int dp_88 = 2131166984;
    public static int dp_9 = 2131166986;
    public static int dp_90 = 2131166987;
    public static int dp_92 = 2131166989;
    public static int dp_93 = 2131166990;
    public static int dp_94 = 2131166991;
    public static int dp_95 = 2131166992;
    public static int dp_96 = 2131166993;
    public static int line_alpha_range_change_offset = 2131167048;
    public static int line_width_range_count_height = 2131167049;
    public static int navifation_gesture_taskbar_limit = 2131167666;
    public static int oplus_toast_contain_margin_bottom = 2131167682;
    public static int oplus_toast_contain_margin_top = 2131167683;
    public static int oplus_toast_icon_size = 2131167684;
    public static int oplus_toast_margin = 2131167685;
    public static int oplus_toast_min_height = 2131167686;
    public static int oplus_toast_offset_x = 2131167687;
    public static int oplus_toast_padding_between_icon_text = 2131167688;
    public static int oplus_toast_text_margin_vertical = 2131167689;
    public static int oplus_toast_text_min_height2 = 2131167690;
    public static int oplus_toast_text_single_margin_vertical = 2131167691;
    public static int oplus_toast_text_size = 2131167692;
    public static int oplus_toast_text_view_has_icon_max_single_width = 2131167693;
    public static int oplus_toast_two_line_padding_vertical = 2131167694;
    public static int panel_user_notice_height = 2131167704;
    public static int setting_app_icon_w = 2131167755;
    /**
     * getDimension returns pixels, so a value read from one of these entries for
     * TextView.setTextSize must be passed with TypedValue.COMPLEX_UNIT_PX, because the
     * one-argument setTextSize treats its float as sp and would scale it a second time.
     */
    public static int sp_12 = 2131167764;
    public static int sp_14 = 2131167766;
    public static int sp_15 = 2131167767;
    public static int sp_16 = 2131167768;
    public static int standard_scroll_height = 2131167797;
    public static int text_segment_dp = 2131167924;
    public static int title_alpha_rang_min_count_height = 2131167926;
    public static int title_below_toolbar_height = 2131167927;
    public static int title_margin_top_change_offset = 2131167928;
    public static int title_text_padding = 2131167929;
    public static int toolbar_margin_top = 2131167950;
    public static int toolbar_title_start_change_offset = 2131167970;
    
    /**
     * Private constructor keeps the class a static-only holder.
     */
    private R$dimen() {
    }
}
