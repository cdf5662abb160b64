/*
 * Pairs each callback action constant with a fixed string returned by getValue.
 */
package webbridge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WebCallbackAction {
    SHOW_PPT_EDIT_MENU("showPPTEditMenu"),
    SHOW_TOAST("showToast"),
    ON_WEB_READY("onWebReady"),
    ON_CLICK_PAGE_INDEX("onClickPageIndex"),
    ON_CLICK_LINK("onClickLink"),
    ON_CLICK_COPY("onClickCopy"),
    /**
     * Here the string differs from the constant's name: ON_CLICK_SHARE yields showSharePanel, so
     * matching by name() would miss it.
     */
    ON_CLICK_SHARE("showSharePanel"),
    ON_CLICK_RE_GENERATE("onClickReGenerate"),
    ON_CLICK_LAST_CACHE("onClickLastCache"),
    ON_CLICK_NEXT_CACHE("onClickNextCache"),
    GET_CACHE_COUNT("getCacheCount"),
    /**
     * Uses the same string, stopGenerate, as NativeCommand.STOP_GENERATE, yet the two enums are
     * separate types.
     */
    STOP_GENERATE("stopGenerate"),
    SET_LOG("setLog"),
    SEND_BASE64_FILE("sendBase64File"),
    SEND_CONTROL_AREA_EVENT("sendControlAreaEvent"),
    ON_CLICK_LIKE("onClickLike"),
    ON_CLICK_DISLIKE("onClickDislike");

    /**
     * Shared list built from values() and created once.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    WebCallbackAction(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
