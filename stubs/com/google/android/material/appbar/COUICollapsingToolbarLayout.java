/*
 * Stand-in for the COUI UI library's collapsing toolbar
 * (com.google.android.material.appbar.COUICollapsingToolbarLayout, in material's package): a
 * CollapsingToolbarLayout whose icon view is its first child ImageView, if it has one.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class COUICollapsingToolbarLayout extends CollapsingToolbarLayout {
    public COUICollapsingToolbarLayout(Context context) {
        super(context);
    }

    public COUICollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The icon shown beside the title, or null. */
    public View getIconView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                return child;
            }
        }
        return null;
    }
}
