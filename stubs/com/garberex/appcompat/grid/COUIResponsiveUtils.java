/*
 * Stand-in for the COUI UI library's window size classes (com.garberex.appcompat.grid.COUIResponsiveUtils):
 * a window narrower than 600dp is small, narrower than 840dp medium, else large. Callers hand in the
 * window width in pixels.
 */
package com.garberex.appcompat.grid;

import android.content.Context;

public final class COUIResponsiveUtils {
    static final int MEDIUM_MIN_DP = 600;
    static final int LARGE_MIN_DP = 840;

    private COUIResponsiveUtils() {
    }

    public static boolean isSmallScreen(Context context, int widthPx) {
        float widthDp = widthPx / context.getResources().getDisplayMetrics().density;
        return widthDp < MEDIUM_MIN_DP;
    }

    public static boolean isMediumScreen(Context context, int widthPx) {
        float widthDp = widthPx / context.getResources().getDisplayMetrics().density;
        return widthDp >= MEDIUM_MIN_DP && widthDp < LARGE_MIN_DP;
    }

    public static boolean isLargeScreen(Context context, int widthPx) {
        float widthDp = widthPx / context.getResources().getDisplayMetrics().density;
        return widthDp >= LARGE_MIN_DP;
    }
}
