/*
 * Named integer constants for the container, loading, menu item and kit view layouts, as static
 * fields in a class that cannot be instantiated.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public final class R$layout {
    public static int base_kit_view_layout = 2131492901;
    public static int kit_container_menu_item = 2131493114;
    public static int kit_runtime_activity_container_layout = 2131493117;
    public static int runtime_activity_container_layout = 2131493204;
    public static int runtime_interface_loading_layout = 2131493207;

    private R$layout() {
    }
}
