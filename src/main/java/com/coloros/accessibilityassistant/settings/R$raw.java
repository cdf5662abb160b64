/*
 * Names one raw resource; Resources.openRawResource returns a stream that the caller must close.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$raw {
    public static int screenshot = 2131755015;
    
    private R$raw() {
    }
}
