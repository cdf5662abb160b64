/*
 * Names one integer resource by id; Resources.getInteger returns its configured value, not this
 * id.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$integer {
    public static int common_app_name_version = 2131361797;
    
    private R$integer() {
    }
}
