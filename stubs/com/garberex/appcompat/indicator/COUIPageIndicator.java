/*
 * Stand-in for the COUI UI library's page dots (com.garberex.appcompat.indicator.COUIPageIndicator):
 * one dot per page, the current page's dot solid and the others faint; it follows a pager through
 * the page callbacks handed on to it.
 */
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws one 6dp black circle per page, a dot apart, and fades every dot but the current one; the
 * scroll callbacks do nothing here.
 */
public class COUIPageIndicator extends LinearLayout {
    private static final float FAINT = 0.3f;
    private int current;

    public COUIPageIndicator(Context context) {
        super(context);
        init();
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows [count] dots. */
    public void setDotsCount(int count) {
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF000000);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMarginStart(i == 0 ? 0 : size);
            addView(dot, params);
        }
        // Clamps current into the new range, e.g. 3 dots after page 5 leaves dot 2.
        current = Math.min(current, Math.max(count - 1, 0));
        refreshDots();
    }

    public int getDotsCount() {
        return getChildCount();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        current = position;
        refreshDots();
    }

    private void refreshDots() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == current ? 1f : FAINT);
        }
    }
}
