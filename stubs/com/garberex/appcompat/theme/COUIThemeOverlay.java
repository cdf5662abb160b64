/*
 * Stand-in for the COUI UI library's theme overlay (com.garberex.appcompat.theme.COUIThemeOverlay).
 * The library lays the accent colours picked in the phone maker's theme store over a context's
 * theme. Without that store there is no picked accent, so a context keeps the theme it has.
 */
package com.garberex.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /** Lays the picked accent over the context's theme; with no theme store, none is picked. */
    public void applyThemeOverlays(Context context) {
    }
}
