/*
 * Names a fixed set of commands, each carrying a camelCase string returned by getValue; for
 * example, APPEND_MARK_DOWN_TEXT gives appendMarkDownText.
 */
package webbridge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NativeCommand {
    APPEND_MARK_DOWN_TEXT("appendMarkDownText"),
    GET_PPT_OUT_LINE_CONTENT("getPPTOutLineContent"),
    MOVE_ITEM_UP("moveItemUp"),
    MOVE_ITEM_DOWN("moveItemDown"),
    DELETE_ITEM("deleteItem"),
    ADD_NEW_LINE("addNewLine"),
    SET_LANGUAGE_SOURCE("setLanguageSource"),
    START_GENERATE("startGenerate"),
    STOP_GENERATE("stopGenerate"),
    SET_PAGE_REFS("setPageRefs"),
    EXPORT_FILE("exportFile"),
    SCROLL_TO_BOTTOM("scrollToBottom"),
    SET_CORRECTION("setCorrection"),
    SET_SYSTEM_THEME("setSystemTheme"),
    GET_PAGE_CONTENT("getPageContent"),
    SET_MARKDOWN_CACHE("setMarkdownCache"),
    SET_SUMMARY_ENTITY("setSummaryEntity"),
    SET_TITLE_INFO("setTitleInfo"),
    REMOVE_SELECT_RANGE("removeSelectRange");

    /**
     * Computed once from values() when the class loads; getEntries returns this same list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * getValue returns this string, not name(), so renaming a constant leaves it unchanged, while
     * editing the string changes what callers receive.
     */
    private final String value;

    NativeCommand(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
