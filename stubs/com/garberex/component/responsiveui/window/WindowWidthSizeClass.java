/*
 * Stand-in for the COUI responsive UI library's window width classes
 * (com.garberex.component.responsiveui.window.WindowWidthSizeClass): Compact below 600dp, Medium
 * below 840dp, else Expanded.
 */
package com.garberex.component.responsiveui.window;

public final class WindowWidthSizeClass {
    public static final WindowWidthSizeClass Compact = new WindowWidthSizeClass("Compact");
    public static final WindowWidthSizeClass Medium = new WindowWidthSizeClass("Medium");
    public static final WindowWidthSizeClass Expanded = new WindowWidthSizeClass("Expanded");

    private final String name;

    private WindowWidthSizeClass(String name) {
        this.name = name;
    }

    /** The class of a window [widthDp] wide. */
    public static WindowWidthSizeClass fromWidth(float widthDp) {
        if (widthDp < 600f) {
            return Compact;
        }
        return widthDp < 840f ? Medium : Expanded;
    }

    @Override
    public String toString() {
        return name;
    }
}
