/*
 * Stand-in for the COUI UI library's toolbar (com.garberex.appcompat.toolbar.COUIToolbar): AppCompat's
 * Toolbar, with a centred-title style and a title text size.
 */
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;
    private float titleTextSizeSp;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the title is centred in the bar rather than set at its start. */
    public void setIsTitleCenterStyle(boolean center) {
        titleCenterStyle = center;
        requestLayout();
    }

    public boolean getIsTitleCenterStyle() {
        return titleCenterStyle;
    }

    /** Lays the bar out again after its title or menu changed. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** The title's text size in sp. */
    public void setTitleTextSize(float sizeSp) {
        titleTextSizeSp = sizeSp;
        TextView title = findTitleView();
        if (title != null) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView view = findTitleView();
        if (view != null && titleTextSizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        TextView title = findTitleView();
        if (titleCenterStyle && title != null && title.getVisibility() != View.GONE) {
            int left = (getWidth() - title.getWidth()) / 2;
            title.layout(left, title.getTop(), left + title.getWidth(), title.getBottom());
        }
    }

    /** The toolbar's title text view: the child TextView showing the title. */
    private TextView findTitleView() {
        CharSequence title = getTitle();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && title != null && title.equals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
