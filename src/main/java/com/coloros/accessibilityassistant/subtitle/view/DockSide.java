/*
 * Declares NONE, LEFT and RIGHT, and getEntries returns them in declaration order as a list built
 * once at class load.
 */
package com.coloros.accessibilityassistant.subtitle.view;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DockSide {
    NONE,
    LEFT,
    RIGHT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
