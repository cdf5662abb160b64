/*
 * Stand-in for the COUI UI library's button row (com.garberex.appcompat.preference.COUIButtonPreference):
 * a preference row that acts as a button, with a button showing its button text at the row's end.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceViewHolder;

public class COUIButtonPreference extends COUIPreference {
    public COUIButtonPreference(Context context) {
        super(context);
    }

    public COUIButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Called when the row's button is clicked. */
    public interface OnButtonClickListener {
        void onClick(android.view.View view);
    }

    private CharSequence btnText;
    private OnButtonClickListener onButtonClickListener;

    public void setBtnText(CharSequence text) {
        btnText = text;
    }

    public CharSequence getBtnText() {
        return btnText;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        widgetFrame.removeAllViews();
        widgetFrame.setVisibility(btnText == null ? View.GONE : View.VISIBLE);
        if (btnText != null) {
            AppCompatButton button = new AppCompatButton(getContext());
            button.setText(btnText);
            button.setOnClickListener(v -> {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v);
                }
            });
            widgetFrame.addView(button);
        }
    }
}
