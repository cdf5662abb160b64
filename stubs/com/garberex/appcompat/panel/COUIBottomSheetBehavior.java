/*
 * Stand-in for the COUI UI library's bottom panel behaviour (com.garberex.appcompat.panel.COUIBottomSheetBehavior):
 * material's BottomSheetBehavior under the library's names, plus a height limit for the panel.
 */
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public static final int STATE_DRAGGING = BottomSheetBehavior.STATE_DRAGGING;
    public static final int STATE_SETTLING = BottomSheetBehavior.STATE_SETTLING;
    public static final int STATE_EXPANDED = BottomSheetBehavior.STATE_EXPANDED;
    public static final int STATE_COLLAPSED = BottomSheetBehavior.STATE_COLLAPSED;
    public static final int STATE_HIDDEN = BottomSheetBehavior.STATE_HIDDEN;
    public static final int STATE_HALF_EXPANDED = BottomSheetBehavior.STATE_HALF_EXPANDED;

    /** The library's callback type; the same calls as material's. */
    public abstract static class COUIBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    private boolean handlePanel;
    private boolean halfExpandOffsetUseParentRootViewHeight = true;
    /** The panel's height once laid out (a size or MATCH_PARENT); null until set. */
    private Integer maxHeight;

    public COUIBottomSheetBehavior() {
        super();
    }

    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behaviour of [view], a child of a CoordinatorLayout; one is attached if it has none of this kind. */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> COUIBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
        CoordinatorLayout.Behavior<?> behavior = coordinatorParams.getBehavior();
        if (behavior instanceof COUIBottomSheetBehavior) {
            return (COUIBottomSheetBehavior<V>) behavior;
        }
        COUIBottomSheetBehavior<V> created = new COUIBottomSheetBehavior<>();
        coordinatorParams.setBehavior(created);
        return created;
    }

    public void setPanelState(int state) {
        setState(state);
    }

    public int getPanelState() {
        return getState();
    }

    public void setPanelPeekHeight(int peekHeight) {
        setPeekHeight(peekHeight);
    }

    public void setIsHandlePanel(boolean handlePanel) {
        this.handlePanel = handlePanel;
    }

    public boolean isHandlePanel() {
        return handlePanel;
    }

    /** Whether the half-expanded offset is measured against the root view rather than the parent. */
    public void setHalfExpandOffsetUseParentRootViewHeight(boolean useRootViewHeight) {
        halfExpandOffsetUseParentRootViewHeight = useRootViewHeight;
    }

    /** The panel's height: a size in pixels or ViewGroup.LayoutParams.MATCH_PARENT. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (maxHeight != null && params != null && params.height != maxHeight) {
            params.height = maxHeight;
            child.setLayoutParams(params);
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }
}
