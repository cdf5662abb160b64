/*
 * Stand-in for the COUI UI library's colour state helper (com.garberex.appcompat.statelistutil.COUIStateListUtil).
 */
package com.garberex.appcompat.statelistutil;

import android.content.res.ColorStateList;

public final class COUIStateListUtil {
    private COUIStateListUtil() {
    }

    /** [normal] while enabled, [disabled] while disabled. */
    public static ColorStateList createColorStateList(int normal, int disabled) {
        return new ColorStateList(
                new int[][] {new int[] {-android.R.attr.state_enabled}, new int[] {}},
                new int[] {disabled, normal});
    }
}
