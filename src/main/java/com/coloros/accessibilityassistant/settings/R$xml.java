/*
 * Maps XML resource names to integer identifiers through public static int fields, which are not
 * final and so can be reassigned at run time.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$xml {
    /**
     * Private so no instance can be made; the class only holds static fields.
     */
    private R$xml() {
    }

    public static int aigc_settings_preference_list = 2132017152;
    public static int call_aigc_settings_preference_list = 2132017153;
    public static int collect_personal_info = 2132017154;
    public static int collect_personal_info_detail = 2132017155;
    public static int color_accessibility_abouts_us_preferences = 2132017156;
    public static int file_paths = 2132017159;
    public static int subtitle_private_collect_layout = 2132017162;
    public static int subtitle_setting_detail_layout = 2132017163;
    public static int support_apps_preferences = 2132017164;
}
