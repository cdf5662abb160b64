/*
 * Lists the integer ids of custom attributes used by views and preferences; R$styleable repeats
 * these same numbers inside its arrays so that TypedArray indices line up with them.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$attr {
    /**
     * Each value here must equal the matching element of an R$styleable array; for example
     * activeValue, 2130968619, is element 0 of R$styleable.ContentProvider and is read back
     * through ContentProvider_activeValue.
     */
    public static int activeValue = 2130968619;
    public static int compactWindowConfig = 2130968963;
    public static int contentProviderAuthorities = 2130968990;
    public static int contentProviderValueColumnName = 2130968991;
    public static int couiAnimateStyle = 2130969015;
    public static int couiAnimateTextDelay = 2130969016;
    public static int couiAnimateTextDuration = 2130969017;
    public static int couiAnimateTextEndColor = 2130969018;
    public static int couiAnimateTextOffset = 2130969019;
    public static int couiAnimateTextStableColor = 2130969020;
    public static int couiAnimateTextStartColor = 2130969021;
    public static int couiAnimateTextType = 2130969022;
    public static int horizontalSpacing = 2130969896;
    public static int inactiveValue = 2130969926;
    public static int layout_horizontalSpacing = 2130970079;
    public static int layout_newLine = 2130970083;
    public static int layout_verticalSpacing = 2130970089;
    public static int orientation = 2130970316;
    public static int preferenceStyle = 2130970377;
    public static int stateWhenLock = 2130970523;
    public static int textViewMaxWidth = 2130970693;
    public static int unavailableValue = 2130970791;
    public static int verticalSpacing = 2130970804;
    
    /**
     * Private constructor keeps the class a static-only holder.
     */
    private R$attr() {
    }
}
