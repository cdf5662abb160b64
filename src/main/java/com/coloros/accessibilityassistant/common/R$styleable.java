/*
 * Android styleable resource tables. Each int array lists the attribute resource ids for one view
 * or layout-params group. Each companion int is the position of one attribute in that array, and
 * so indexes the TypedArray that obtainStyledAttributes returns for it.
 */
package com.coloros.accessibilityassistant.common;

public final class R$styleable {
    public static int COUIAnimateTextView_couiAnimateStyle = 0;
    /**
     * Eight entries, matched by indices 0 through 7 declared around it, so couiAnimateTextType (7)
     * reads the last entry.
     */
    public static int[] COUIAnimateTextView = {2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022};
    public static int COUIAnimateTextView_couiAnimateTextDelay = 1;
    public static int COUIAnimateTextView_couiAnimateTextDuration = 2;
    public static int COUIAnimateTextView_couiAnimateTextEndColor = 3;
    public static int COUIAnimateTextView_couiAnimateTextOffset = 4;
    public static int COUIAnimateTextView_couiAnimateTextStableColor = 5;
    public static int COUIAnimateTextView_couiAnimateTextStartColor = 6;
    public static int COUIAnimateTextView_couiAnimateTextType = 7;

    public static int ContentProvider_activeValue = 0;
    /**
     * Five attribute ids, so ContentProvider_unavailableValue (4) selects the final one.
     */
    public static int[] ContentProvider = {2130968619, 2130968990, 2130968991, 2130969926, 2130970791};
    public static int ContentProvider_contentProviderAuthorities = 1;
    public static int ContentProvider_contentProviderValueColumnName = 2;
    public static int ContentProvider_inactiveValue = 3;
    public static int ContentProvider_unavailableValue = 4;

    public static int FlowLayout_LayoutParams_layout_horizontalSpacing = 0;
    /**
     * Layout-params attributes form a table separate from FlowLayout's own, so their indices
     * restart at 0.
     */
    public static int[] FlowLayout_LayoutParams = {2130970079, 2130970083, 2130970089};
    public static int FlowLayout_LayoutParams_layout_newLine = 1;
    public static int FlowLayout_LayoutParams_layout_verticalSpacing = 2;

    public static int FlowLayout_horizontalSpacing = 0;
    public static int[] FlowLayout = {2130969896, 2130969991, 2130970096, 2130970316, 2130970804};
    public static int FlowLayout_itemSpacing = 1;
    public static int FlowLayout_lineSpacing = 2;
    public static int FlowLayout_orientation = 3;
    public static int FlowLayout_verticalSpacing = 4;

    public static int TransFollowTextViewLayout_textViewMaxWidth = 0;
    /**
     * Single-entry array, so its only index is 0.
     */
    public static int[] TransFollowTextViewLayout = {2130970693};

    private R$styleable() {
    }
}
