/*
 * Pairs each custom view's attribute array with index constants: obtainStyledAttributes(attrs,
 * R$styleable.FlowLayout) returns a TypedArray laid out like the array, and
 * FlowLayout_orientation, which is 3, then reads the attribute whose id sits at position 3.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$styleable {
    public static int COUIAnimateTextView_couiAnimateStyle = 0;
    public static int COUIAnimateTextView_couiAnimateTextDelay = 1;
    public static int COUIAnimateTextView_couiAnimateTextDuration = 2;
    public static int COUIAnimateTextView_couiAnimateTextEndColor = 3;
    public static int COUIAnimateTextView_couiAnimateTextOffset = 4;
    public static int COUIAnimateTextView_couiAnimateTextStableColor = 5;
    public static int COUIAnimateTextView_couiAnimateTextStartColor = 6;
    public static int COUIAnimateTextView_couiAnimateTextType = 7;
    /**
     * Element i of the array filled in the static block must be the attribute named by the
     * constant with value i; for example COUIAnimateTextView_couiAnimateTextDelay is 1, and
     * element 1 is 2130969016, equal to R$attr.couiAnimateTextDelay.
     */
    public static int[] COUIAnimateTextView;
    public static int ContentProvider_activeValue = 0;
    public static int ContentProvider_contentProviderAuthorities = 1;
    public static int ContentProvider_contentProviderValueColumnName = 2;
    public static int ContentProvider_inactiveValue = 3;
    public static int ContentProvider_unavailableValue = 4;
    public static int[] ContentProvider;
    public static int FlowLayout_LayoutParams_layout_horizontalSpacing = 0;
    public static int FlowLayout_LayoutParams_layout_newLine = 1;
    public static int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
    public static int[] FlowLayout_LayoutParams;
    public static int FlowLayout_horizontalSpacing = 0;
    public static int FlowLayout_itemSpacing = 1;
    public static int FlowLayout_lineSpacing = 2;
    public static int FlowLayout_orientation = 3;
    public static int FlowLayout_verticalSpacing = 4;
    public static int[] FlowLayout;
    public static int TransFollowTextViewLayout_textViewMaxWidth = 0;
    public static int[] TransFollowTextViewLayout;
    
    static {
        // Runs during class initialization after the index fields get their values, so the arrays
        // are set before other classes read them; each array lists its ids in ascending order, and
        // reordering an array without renumbering its constants would read the wrong attributes.
        COUIAnimateTextView = new int[]{2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022};
        ContentProvider = new int[]{2130968619, 2130968990, 2130968991, 2130969926, 2130970791};
        FlowLayout = new int[]{2130969896, 2130969991, 2130970096, 2130970316, 2130970804};
        FlowLayout_LayoutParams = new int[]{2130970079, 2130970083, 2130970089};
        TransFollowTextViewLayout = new int[]{2130970693};
    }
    
    private R$styleable() {
    }
}
