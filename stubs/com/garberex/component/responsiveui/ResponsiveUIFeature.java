/*
 * Stand-in for the COUI responsive UI library's device features
 * (com.garberex.component.responsiveui.ResponsiveUIFeature): whether a foldable phone is folded.
 * The fold state is read from the window: at least 600dp on the shorter side means unfolded.
 */
package com.garberex.component.responsiveui;

import android.content.Context;

import com.garberex.component.responsiveui.status.FoldingState;

public final class ResponsiveUIFeature {
    private ResponsiveUIFeature() {
    }

    public static FoldingState getFoldingState(Context context) {
        if (context == null) {
            return FoldingState.UNKNOWN;
        }
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? FoldingState.UNFOLD : FoldingState.FOLD;
    }
}
