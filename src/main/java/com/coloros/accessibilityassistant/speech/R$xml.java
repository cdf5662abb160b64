/*
 * Holds integer resource identifiers for the app's XML resources, such as preference screens and
 * file path configuration, as static fields read wherever an XML resource ID is needed.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$xml {
    public static int aigc_settings_preference_list = 2132017152;
    public static int call_aigc_settings_preference_list = 2132017153;
    public static int collect_personal_info = 2132017154;
    public static int collect_personal_info_detail = 2132017155;
    public static int color_accessibility_abouts_us_preferences = 2132017156;
    public static int color_accessibility_trigger_mode_settings = 2132017157;
    public static int file_paths = 2132017159;
/**
 * The IDs skip values, as this one follows 2132017159, so no ID can be derived by adding one to
 * the previous field.
 */
public static int serviceconfig = 2132017161;
    public static int subtitle_private_collect_layout = 2132017162;
    public static int subtitle_setting_detail_layout = 2132017163;
    public static int support_apps_preferences = 2132017164;

    private R$xml() {
    }
}
