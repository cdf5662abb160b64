/*
 * Stand-in for the COUI UI library's width-limited list (com.garberex.appcompat.grid.COUIPercentWidthRecyclerView):
 * a list that, on wide windows, keeps its rows to a centred share of the width.
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.COUIRecyclerView;

public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    private boolean enablePointerDownAction = true;
    private boolean parentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether a second finger going down is handled (false: it is ignored). */
    public void setEnablePointerDownAction(boolean enable) {
        enablePointerDownAction = enable;
    }

    /** Whether the list is shown as the child page of a split (parent and child) window, which takes the full width. */
    public void setIsParentChildHierarchy(boolean parentChildHierarchy) {
        this.parentChildHierarchy = parentChildHierarchy;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!enablePointerDownAction && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth();
        if (parentChildHierarchy || COUIResponsiveUtils.isSmallScreen(getContext(), width)) {
            return; // narrow windows and split child pages use the full width, as laid out
        }
        // medium windows use 6 of 8 columns' width, large ones 8 of 12
        float share = COUIResponsiveUtils.isMediumScreen(getContext(), width) ? 6f / 8f : 8f / 12f;
        int padding = (int) ((width - width * share) / 2);
        if (getPaddingLeft() != padding || getPaddingRight() != padding) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }
}
