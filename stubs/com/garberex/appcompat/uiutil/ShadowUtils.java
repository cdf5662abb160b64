/*
 * Stand-in for the COUI UI library's shadow helper (com.garberex.appcompat.uiutil.ShadowUtils):
 * gives views the library's shadow levels through the platform's elevation.
 */
package com.garberex.appcompat.uiutil;

import android.os.Build;
import android.view.View;

public final class ShadowUtils {
    /** Elevation per shadow level, in dp. */
    private static final float DP_PER_LEVEL = 4f;

    private ShadowUtils() {
    }

    /** Raises [view] to shadow [level] (0 none, higher deeper). */
    public static void setElevationToView(View view, int level) {
        view.setElevation(level * DP_PER_LEVEL * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives [view] a shadow of [elevation] pixels in [shadowColor]; the light position and blur
     * values tune the maker's own shadow renderer, which the platform's elevation replaces here.
     */
    public static void setElevationToViewFromOPlusView(View view, int elevation, int shadowColor,
            int lightY, int lightZ, int lightRadius, int blurRadius) {
        view.setElevation(elevation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setOutlineSpotShadowColor(shadowColor);
            view.setOutlineAmbientShadowColor(shadowColor);
        }
    }
}
