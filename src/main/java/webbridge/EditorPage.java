/*
 * Maps each editor page to an asset URL that loads the same bundled index.html with a different
 * hash route, returned by getValue.
 */
package webbridge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditorPage {
    PPT("file:///android_asset/dist/index.html#/ppt/outline"),
    MARKDOWN("file:///android_asset/dist/index.html#/panel"),
    EXCEL("file:///android_asset/dist/index.html#/table/preview");

    /**
     * Built once from values() and shared by getEntries().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    EditorPage(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
