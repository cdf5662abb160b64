/*
 * Holds the resource id of the toast layout that ToastViewBinder inflates.
 */
package com.coloros.accessibilityassistant.aikit.common.base;

public final class R$layout {

    private R$layout() {
    }

    public static int layout_toast_kit = 2131493120;

}
