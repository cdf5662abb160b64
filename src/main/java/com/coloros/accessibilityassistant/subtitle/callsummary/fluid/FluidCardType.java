/*
 * Lists three card kinds, RECORDER, SUMMARY and SUBTITLE. getEntries returns one list, built once
 * from values(), in that order.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FluidCardType {

    RECORDER, SUMMARY, SUBTITLE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
