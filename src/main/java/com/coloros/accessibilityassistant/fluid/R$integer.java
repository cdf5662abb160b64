/*
 * Holds one integer resource ID, whose value is read through Android resources at run time.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$integer {
    public static int common_app_name_version = 2131361797;

    private R$integer() {
    }
}
