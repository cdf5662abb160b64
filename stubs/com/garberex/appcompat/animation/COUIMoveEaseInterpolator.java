/*
 * Stand-in for the COUI UI library's curve for moving views
 * (com.garberex.appcompat.animation.COUIMoveEaseInterpolator): a cubic Bezier that starts fast and
 * settles slowly.
 */
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIMoveEaseInterpolator extends PathInterpolator {
    public COUIMoveEaseInterpolator() {
        super(0.3f, 0f, 0.1f, 1f);
    }
}
