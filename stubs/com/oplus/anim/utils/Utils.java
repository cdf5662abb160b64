/*
 * Stand-in for the phone maker's animation helpers (com.oplus.anim.utils.Utils).
 */
package com.oplus.anim.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    /** Pixels per dp on this screen. */
    public static float dpScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
