/*
 * Stand-in for the COUI UI library's panel container (com.garberex.appcompat.panel.COUIPanelPercentFrameLayout):
 * the frame that holds a bottom panel's content.
 */
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPanelPercentFrameLayout extends FrameLayout {
    private boolean handlePanel;

    public COUIPanelPercentFrameLayout(Context context) {
        super(context);
    }

    public COUIPanelPercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPanelPercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the panel shows a drag handle on top. */
    public void setIsHandlePanel(boolean handlePanel) {
        this.handlePanel = handlePanel;
    }

    public boolean isHandlePanel() {
        return handlePanel;
    }
}
