/*
 * Holds the resource id of a toast animation style.
 */
package com.coloros.accessibilityassistant.aikit.common.base;

public final class R$style {

    private R$style() {
    }

    public static int Animation_Toast = 2131886128;

}
