/*
 * Stand-in for the COUI UI library's rotating arrow (com.garberex.appcompat.rotateview.COUIRotateView):
 * an image that turns half a circle each time it is toggled, to show expanded or collapsed.
 */
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private static final long DURATION_MS = 300;
    private boolean expanded;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Sets the state at once, without turning. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        animate().cancel();
        setRotation(expanded ? 180f : 0f);
    }

    /** Turns to the expanded state. */
    public void startExpandAnimation() {
        expanded = true;
        animate().rotation(180f).setDuration(DURATION_MS).start();
    }

    /** Turns back to the collapsed state. */
    public void startCollapseAnimation() {
        expanded = false;
        animate().rotation(0f).setDuration(DURATION_MS).start();
    }

    /** Toggles the state, turning the image to match. */
    public void startRotateAnimation() {
        expanded = !expanded;
        animate().rotation(expanded ? 180f : 0f).setDuration(DURATION_MS).start();
    }
}
