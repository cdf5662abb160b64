/*
 * Holds the attribute arrays and index constants that custom views use to read their XML
 * attributes. A view passes one of the int arrays to obtainStyledAttributes. It then reads each
 * value from the returned TypedArray at the index given by the matching prefix_attribute constant.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$styleable {
    /**
     * For example, COUIAnimateTextView_couiAnimateTextDelay is 1, and COUIAnimateTextView[1] is
     * 2130969016, which equals R$attr.couiAnimateTextDelay, so reading index 1 of that TypedArray
     * yields the delay attribute. The ContentProvider, FlowLayout_LayoutParams and
     * TransFollowTextViewLayout indices match their arrays the same way.
     */
    public static int COUIAnimateTextView_couiAnimateStyle = 0;
    public static int COUIAnimateTextView_couiAnimateTextDelay = 1;
    public static int COUIAnimateTextView_couiAnimateTextDuration = 2;
    public static int COUIAnimateTextView_couiAnimateTextEndColor = 3;
    public static int COUIAnimateTextView_couiAnimateTextOffset = 4;
    public static int COUIAnimateTextView_couiAnimateTextStableColor = 5;
    public static int COUIAnimateTextView_couiAnimateTextStartColor = 6;
    public static int COUIAnimateTextView_couiAnimateTextType = 7;
    public static int ContentProvider_activeValue = 0;
    public static int ContentProvider_contentProviderAuthorities = 1;
    public static int ContentProvider_contentProviderValueColumnName = 2;
    public static int ContentProvider_inactiveValue = 3;
    public static int ContentProvider_unavailableValue = 4;
    public static int FlowLayout_LayoutParams_layout_horizontalSpacing = 0;
    public static int FlowLayout_LayoutParams_layout_newLine = 1;
    public static int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
    public static int FlowLayout_horizontalSpacing = 0;
    public static int FlowLayout_itemSpacing = 1;
    public static int FlowLayout_lineSpacing = 2;
    public static int FlowLayout_orientation = 3;
    public static int FlowLayout_verticalSpacing = 4;
    public static int TransFollowTextViewLayout_textViewMaxWidth = 0;
    /**
     * Each array is in ascending ID order; reordering one without renumbering its index fields
     * would make reads return the wrong attribute.
     */
    public static int[] COUIAnimateTextView = {2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022};
    public static int[] ContentProvider = {2130968619, 2130968990, 2130968991, 2130969926, 2130970791};
    public static int[] FlowLayout = {2130969896, 2130969991, 2130970096, 2130970316, 2130970804};
    public static int[] FlowLayout_LayoutParams = {2130970079, 2130970083, 2130970089};
    public static int[] TransFollowTextViewLayout = {2130970693};

    private R$styleable() {
    }
}
