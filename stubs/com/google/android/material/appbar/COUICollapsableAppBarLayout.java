/*
 * Stand-in for the COUI UI library's collapsing app bar
 * (com.google.android.material.appbar.COUICollapsableAppBarLayout, in material's package): an
 * AppBarLayout with a mode (how it collapses) and a subtitle that it re-measures on request.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUICollapsableAppBarLayout extends AppBarLayout {
    /** Collapses with the content (the library's default mode). */
    public static final int MODE_COLLAPSABLE = 0;
    /** Stays expanded. */
    public static final int MODE_FIXED_EXPANDED = 1;
    /** Stays collapsed. */
    public static final int MODE_FIXED_COLLAPSED = 2;

    private int mode = MODE_COLLAPSABLE;

    public COUICollapsableAppBarLayout(Context context) {
        super(context);
    }

    public COUICollapsableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICollapsableAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_FIXED_EXPANDED) {
            setExpanded(true, false);
        } else if (mode == MODE_FIXED_COLLAPSED) {
            setExpanded(false, false);
        }
    }

    /** Lays the bar out again after its subtitle's text or visibility changed. */
    public void updateSubtitle() {
        requestLayout();
    }
}
