/*
 * Named integer constants for elements of the panel and kit layouts, such as containers, toolbar,
 * back and cancel entries, loading parts and menu item parts. Every value is distinct, so each
 * name maps to its own identifier; the class only holds static fields and cannot be instantiated.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public final class R$id {
    public static int activity_bottom_sheet_container = 2131296342;
    public static int activity_draggable_bar = 2131296344;
    public static int activity_panel_container = 2131296345;
    public static int activity_panel_root_container = 2131296346;
    public static int activity_panel_toolbar = 2131296347;
    public static int activity_root_view = 2131296348;
    public static int back = 2131296389;
    public static int cancel = 2131296435;
    public static int expand = 2131296624;
    public static int fragment_container = 2131296657;
    public static int kit_layout_loading = 2131296733;
    public static int kit_loading_text = 2131296734;
    public static int kit_view_displaying = 2131296738;
    public static int loading_indicator = 2131296770;
    public static int menu_item_image = 2131296808;
    public static int menu_item_text = 2131296809;

    private R$id() {
    }
}
