/*
 * Holds the resource id of the toast background drawable.
 */
package com.coloros.accessibilityassistant.aikit.common.base;

public final class R$drawable {

    private R$drawable() {
    }

    public static int toast_bg = 2131231878;

}
