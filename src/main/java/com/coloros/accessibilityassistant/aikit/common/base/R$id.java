/*
 * Holds view ids that the toast code looks up: icon, text, background image and container.
 */
package com.coloros.accessibilityassistant.aikit.common.base;

public final class R$id {

    private R$id() {
    }

    public static int icon = 2131296686;

    public static int text = 2131297181;

    public static int toast_bg = 2131297219;

    public static int toast_container = 2131297220;

}
