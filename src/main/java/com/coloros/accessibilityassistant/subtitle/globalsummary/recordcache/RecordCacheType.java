/*
 * Declares TYPE_RECORD, TYPE_SUMMARY and TYPE_SUBTITLE, and getEntries returns them in declaration
 * order as a list built once at class load.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RecordCacheType {
    TYPE_RECORD,
    TYPE_SUMMARY,
    TYPE_SUBTITLE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
