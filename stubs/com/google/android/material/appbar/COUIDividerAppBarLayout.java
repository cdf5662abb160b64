/*
 * Stand-in for the COUI UI library's app bar with a divider line
 * (com.google.android.material.appbar.COUIDividerAppBarLayout, in material's package): an AppBarLayout.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUIDividerAppBarLayout extends AppBarLayout {
    public COUIDividerAppBarLayout(Context context) {
        super(context);
    }

    public COUIDividerAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIDividerAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
