/*
 * Names color resources by id; the actual color is fetched at runtime, for example with
 * Context.getColor, and can differ between light and night configurations.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$color {
    /**
     * These ints are ids, not ARGB values; handing assignment_color straight to a method like
     * TextView.setTextColor(int) would paint with the id's bits instead of the resource color.
     */
    public static int assignment_color = 2131099800;
    public static int bg_follow_suit_night_color = 2131099805;
    public static int btn_text_disable = 2131099822;
    public static int color4 = 2131099831;
    public static int color_FF2AD181 = 2131099832;
    public static int color_ball_text = 2131099833;
    public static int color_hint = 2131099834;
    public static int color_jump = 2131099835;
    public static int color_panel_text = 2131099836;
    public static int color_setting_instruction = 2131099837;
    public static int couiWhite = 2131100865;
    public static int coui_animate_text_end_color_default = 2131101030;
    public static int coui_animate_text_start_color_default = 2131101031;
    public static int oplus_toast_text_color = 2131102582;
    public static int pin_flag_text_bg = 2131102595;
    public static int preference_highlight_color = 2131102598;
    
    private R$color() {
    }
}
