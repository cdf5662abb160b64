/*
 * Named integer constants for drawables used by the panel and kit views, one static field per
 * name; the private constructor stops instances, so callers use the fields directly.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public final class R$drawable {
    public static int ic_action_generate_stop = 2131231693;
    public static int ic_kit_view_loading = 2131231712;
    public static int ic_kit_view_server_error = 2131231713;
    public static int menu_background = 2131231759;
    public static int runtime_interface_loading_bg = 2131231826;
    public static int runtime_menu_divider_with_margin = 2131231827;

    private R$drawable() {
    }
}
