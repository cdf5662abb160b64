/*
 * Holds integer resource ids for toast dimensions. The toast layout and binder read them through
 * getDimensionPixelSize to size container margins, the icon and its gap, the text margins and the
 * text width cap.
 */
package com.coloros.accessibilityassistant.aikit.common.base;

public final class R$dimen {

    private R$dimen() {
    }

    public static int oplus_toast_contain_margin_bottom = 2131167682;

    public static int oplus_toast_contain_margin_top = 2131167683;

    public static int oplus_toast_icon_size = 2131167684;

    public static int oplus_toast_margin = 2131167685;

    public static int oplus_toast_min_height = 2131167686;

    /**
     * Added to the container width when the background image is scaled.
     */
    public static int oplus_toast_offset_x = 2131167687;

    public static int oplus_toast_padding_between_icon_text = 2131167688;

    public static int oplus_toast_text_margin_vertical = 2131167689;

    public static int oplus_toast_text_min_height2 = 2131167690;

    public static int oplus_toast_text_single_margin_vertical = 2131167691;

    public static int oplus_toast_text_size = 2131167692;

    public static int oplus_toast_text_view_has_icon_max_single_width = 2131167693;

    /**
     * Read by the toast layout as the container's top margin.
     */
    public static int oplus_toast_two_line_padding_vertical = 2131167694;

}
