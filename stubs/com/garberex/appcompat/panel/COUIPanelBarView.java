/*
 * Stand-in for the COUI UI library's panel drag handle (com.garberex.appcompat.panel.COUIPanelBarView):
 * the short bar on top of a bottom panel.
 */
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.support.panel.R;

public class COUIPanelBarView extends View {
    public COUIPanelBarView(Context context) {
        super(context);
    }

    public COUIPanelBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPanelBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Without a set height, the bar takes the panel library's drag bar height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = getResources().getDimensionPixelSize(R.dimen.coui_panel_drag_view_height);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
