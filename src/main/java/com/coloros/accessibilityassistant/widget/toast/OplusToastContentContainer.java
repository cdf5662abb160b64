/*
 * LinearLayout container for a toast's icon and text that looks up both children by id when it is
 * constructed and otherwise lays them out exactly as LinearLayout does.
 */
package com.coloros.accessibilityassistant.widget.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.accessibilityassistant.common.R;

public class OplusToastContentContainer extends LinearLayout {
    private ImageView iconView;
    private TextView textView;

    /**
     * The shorter constructors all end in the four-argument one, passing 0 for any style attribute
     * or style resource not given.
     */
    public OplusToastContentContainer(Context context) {
        this(context, null, 0, 0);
    }

    public OplusToastContentContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public OplusToastContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OplusToastContentContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
