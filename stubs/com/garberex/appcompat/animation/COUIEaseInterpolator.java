/*
 * Stand-in for the COUI UI library's standard ease curve
 * (com.garberex.appcompat.animation.COUIEaseInterpolator): a cubic Bezier ease-in-out.
 */
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIEaseInterpolator extends PathInterpolator {
    public COUIEaseInterpolator() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
