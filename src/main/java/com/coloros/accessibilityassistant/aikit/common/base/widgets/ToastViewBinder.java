/*
 * Inflates the toast layout once at construction and fills in its icon and text. showMessage has
 * to run first, because it binds the text view; until then updateMessage returns without doing
 * anything. updateMessage caps the text width at the responsive toast width minus two outer
 * margins, the icon and the icon gap. It then sets the text, re-applies the cap when the text
 * wraps, and picks the vertical text margins by line count.
 */
package com.coloros.accessibilityassistant.aikit.common.base.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.accessibilityassistant.aikit.common.base.R;

public class ToastViewBinder {
    private final Context context;
    /**
     * Vertical text margins for several lines and for one line, reloaded from resources on each
     * updateMessage.
     */
    private int multiLineMargin;
    private final View rootView;
    private int signalLineMargin;
    private TextView textView;
    private ImageView toastBgView;

    public ToastViewBinder(Context context) {
        this.context = context;
        this.rootView = loadLayoutView();
    }

    private void adjustMargins() {
        // Any wrap to two or more lines uses the multi-line margin. The count comes from the
        // measure done just before.
        boolean isTwoLines = this.textView.getLineCount() > 1;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.textView.getLayoutParams();
        int margin;
        if (isTwoLines) {
            margin = this.multiLineMargin;
        } else {
            margin = this.signalLineMargin;
        }
        layoutParams.setMargins(0, margin, 0, margin);
        this.textView.setLayoutParams(layoutParams);
    }

    private View loadLayoutView() {
        // Inflated with no parent, so the root's layout params are left to whatever later attaches
        // the view.
        return LayoutInflater.from(this.context).inflate(R.layout.layout_toast_kit, null);
    }

    private void limitTextViewMaxWidthIfNeed(TextView textView, boolean needLimit, int maxWidth) {
        if (needLimit) {
            // Measures at most the current max width with unbounded height (spec 0 is
            // UNSPECIFIED), so getLineCount reflects the new text.
            textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getMaxWidth(), Integer.MIN_VALUE), 0);
            if (textView.getLineCount() >= 2) {
                textView.setMaxWidth(maxWidth);
            }
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    public void setIconResource(int resId) {
        // The icon view is looked up on every call, before its image is set.
        this.toastBgView = (ImageView) this.rootView.findViewById(R.id.icon);
        this.toastBgView.setImageResource(resId);
    }

    public void updateMessage(CharSequence message) {
        TextView textView = this.textView;
        if (textView == null) {
            return;
        }
        this.signalLineMargin = this.context.getResources().getDimensionPixelSize(R.dimen.oplus_toast_text_single_margin_vertical);
        this.multiLineMargin = this.context.getResources().getDimensionPixelSize(R.dimen.oplus_toast_text_margin_vertical);
        int toastMargin = this.context.getResources().getDimensionPixelSize(R.dimen.oplus_toast_margin);
        int iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.oplus_toast_icon_size);
        int iconTextGap = this.context.getResources().getDimensionPixelSize(R.dimen.oplus_toast_padding_between_icon_text);
        ResponsiveUIModelUtil responsiveUIModelUtil = new ResponsiveUIModelUtil(this.context);
        // Example: a responsive maximum of 600, margin 24, icon 40 and gap 8 gives 600 - 48 - 40 -
        // 8 = 504. A result of zero or less falls back to the fixed single-width dimension.
        int toastMaxWidth = ((responsiveUIModelUtil.getToastMaxWidth() - (toastMargin * 2)) - iconSize) - iconTextGap;
        if (toastMaxWidth <= 0) {
            toastMaxWidth = this.context.getResources().getDimensionPixelSize(R.dimen.oplus_toast_text_view_has_icon_max_single_width);
        }
        textView.setMaxWidth(toastMaxWidth);
        textView.setText(message);
        limitTextViewMaxWidthIfNeed(textView, true, toastMaxWidth);
        adjustMargins();
    }

    public void showMessage(CharSequence message) {
        // Rebinds the text view on each call so that updateMessage can proceed.
        this.textView = (TextView) this.rootView.findViewById(R.id.text);
        updateMessage(message);
    }
}
