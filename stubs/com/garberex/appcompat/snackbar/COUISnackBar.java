/*
 * Stand-in for the COUI UI library's snack bar (com.garberex.appcompat.snackbar.COUISnackBar): a
 * bar with a message and an optional action, laid over the bottom of a parent view for a while.
 * A duration of 0 keeps it until it is dismissed.
 */
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class COUISnackBar extends LinearLayout {
    /** Told when the bar is shown and when it is gone. */
    public interface OnStatusChangeListener {
        void onShown(COUISnackBar snackBar);

        void onDismissed(COUISnackBar snackBar);
    }

    private final ViewGroup parent;
    private final TextView messageView;
    private final TextView actionView;
    private final Runnable dismissRunnable = this::dismiss;
    private int duration;
    private OnStatusChangeListener onStatusChangeListener;

    protected COUISnackBar(Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF0333333);
        background.setCornerRadius(dp(12));
        setBackground(background);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new TextView(context);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setPadding(padding, 0, 0, 0);
        actionView.setVisibility(GONE);
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** A bar over the bottom of the frame that holds [view], shown for [duration] ms. */
    public static COUISnackBar make(View view, CharSequence message, int duration) {
        return make(view, message, duration, 0);
    }

    /** As above, [bottomMargin] pixels above the frame's bottom. */
    public static COUISnackBar make(View view, CharSequence message, int duration, int bottomMargin) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return create(parent.getContext(), parent, message, duration, bottomMargin);
    }

    /** A bar inside [parent] itself. */
    public static COUISnackBar make(Context context, View parent, CharSequence message, int duration) {
        if (!(parent instanceof ViewGroup)) {
            throw new IllegalArgumentException("The parent must be a ViewGroup.");
        }
        return create(context, (ViewGroup) parent, message, duration, 0);
    }

    private static COUISnackBar create(Context context, ViewGroup parent, CharSequence message,
            int duration, int bottomMargin) {
        COUISnackBar bar = new COUISnackBar(context, parent);
        bar.setMessage(message);
        bar.setDuration(duration);
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            coordinatorParams.gravity = Gravity.BOTTOM;
            params = coordinatorParams;
        } else {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.bottomMargin = bottomMargin;
        bar.setLayoutParams(params);
        return bar;
    }

    /** The nearest frame (or coordinator layout) at or above [view]: the window content at the latest. */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (ViewGroup) current;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /** Shows [text] as the action; a tap on it calls [listener] and closes the bar. */
    public void setOnAction(CharSequence text, View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        actionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void setOnAction(int textRes, View.OnClickListener listener) {
        setOnAction(getContext().getText(textRes), listener);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        onStatusChangeListener = listener;
    }

    public void show() {
        if (getParent() == null) {
            parent.addView(this);
        }
        setVisibility(VISIBLE);
        if (onStatusChangeListener != null) {
            onStatusChangeListener.onShown(this);
        }
        removeCallbacks(dismissRunnable);
        if (duration > 0) {
            postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        removeCallbacks(dismissRunnable);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (onStatusChangeListener != null) {
                onStatusChangeListener.onDismissed(this);
            }
        }
    }
}
