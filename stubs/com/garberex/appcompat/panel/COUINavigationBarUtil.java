/*
 * Stand-in for the COUI UI library's navigation bar helper (com.garberex.appcompat.panel.COUINavigationBarUtil).
 */
package com.garberex.appcompat.panel;

import android.content.Context;
import android.provider.Settings;

public final class COUINavigationBarUtil {
    /** The system's navigation mode setting; 2 is gesture navigation. */
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int MODE_GESTURAL = 2;

    private COUINavigationBarUtil() {
    }

    public static boolean isGestureNavigation(Context context) {
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_MODE, 0) == MODE_GESTURAL;
    }
}
