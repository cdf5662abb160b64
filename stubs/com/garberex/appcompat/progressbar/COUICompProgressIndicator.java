/*
 * Stand-in for the COUI UI library's loading indicator (com.garberex.appcompat.progressbar.COUICompProgressIndicator):
 * a spinning progress bar with a tip line under it.
 */
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class COUICompProgressIndicator extends LinearLayout {
    private final TextView tipsView;

    public COUICompProgressIndicator(Context context) {
        this(context, null);
    }

    public COUICompProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICompProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        tipsView = new TextView(context);
        tipsView.setVisibility(View.GONE);
        addView(tipsView);
    }

    /** Shows the string [tipsRes] under the spinner. */
    public void setLoadingTips(int tipsRes) {
        tipsView.setText(tipsRes);
        tipsView.setVisibility(View.VISIBLE);
    }

    public CharSequence getLoadingTips() {
        return tipsView.getText();
    }
}
