/*
 * Stand-in for the COUI UI library's panel window helper (com.garberex.appcompat.panel.COUIPanelMultiWindowUtils).
 */
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.res.Configuration;

public final class COUIPanelMultiWindowUtils {
    private COUIPanelMultiWindowUtils() {
    }

    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A landscape window that is not split: at least as wide as tall and at least 600dp wide. */
    public static boolean isNormalLandScreen(Context context, Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && configuration.screenWidthDp >= 600
                && configuration.screenWidthDp >= configuration.screenHeightDp;
    }
}
