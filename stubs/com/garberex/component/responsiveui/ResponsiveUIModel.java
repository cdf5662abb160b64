/*
 * Stand-in for the COUI responsive UI library's layout grid (com.garberex.component.responsiveui.ResponsiveUIModel):
 * a window's width is split into columns (4 on compact windows, 8 on medium, 12 on expanded) with
 * gutters between them and margins at both sides; widths spanning columns are read from it.
 */
package com.garberex.component.responsiveui;

import android.content.Context;

import com.garberex.component.responsiveui.layoutgrid.MarginType;
import com.garberex.component.responsiveui.window.LayoutGridWindowSize;
import com.garberex.component.responsiveui.window.WindowSizeClass;
import com.garberex.component.responsiveui.window.WindowWidthSizeClass;

public class ResponsiveUIModel {
    private static final float GUTTER_DP = 16f;

    private final float density;
    private final LayoutGridWindowSize windowSize;
    private MarginType marginType = MarginType.MARGIN_SMALL;

    public ResponsiveUIModel(Context context, int widthPx, int heightPx) {
        this(context, new LayoutGridWindowSize(widthPx, heightPx));
    }

    public ResponsiveUIModel(Context context, LayoutGridWindowSize windowSize) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.windowSize = windowSize;
    }

    public ResponsiveUIModel chooseMargin(MarginType type) {
        marginType = type;
        return this;
    }

    public WindowSizeClass windowSizeClass() {
        return new WindowSizeClass(WindowWidthSizeClass.fromWidth(windowSize.getWidth() / density));
    }

    public int columnCount() {
        WindowWidthSizeClass sizeClass = windowSizeClass().getWindowWidthSizeClass();
        if (sizeClass == WindowWidthSizeClass.Compact) {
            return 4;
        }
        return sizeClass == WindowWidthSizeClass.Medium ? 8 : 12;
    }

    /** The margin at each side, in pixels. */
    public int margin() {
        boolean compact = windowSizeClass().getWindowWidthSizeClass() == WindowWidthSizeClass.Compact;
        float dp = marginType == MarginType.MARGIN_SMALL ? (compact ? 16f : 24f) : (compact ? 24f : 40f);
        return Math.round(dp * density);
    }

    public int gutter() {
        return Math.round(GUTTER_DP * density);
    }

    /** The width of one column, in pixels. */
    public float columnWidth() {
        int columns = columnCount();
        float content = windowSize.getWidth() - 2f * margin() - (columns - 1) * gutter();
        return Math.max(content, 0f) / columns;
    }

    /** The width from column [start] to column [end] (both counted from 0, both included). */
    public int width(int start, int end) {
        int first = Math.max(0, Math.min(start, end));
        int last = Math.min(columnCount() - 1, Math.max(start, end));
        int span = last - first + 1;
        if (span <= 0) {
            return 0;
        }
        return Math.round(span * columnWidth() + (span - 1) * gutter());
    }

    /** The width of [columns] columns with the gutters between them. */
    public int calculateGridWidth(int columns) {
        return columns <= 0 ? 0 : width(0, columns - 1);
    }
}
