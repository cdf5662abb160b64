/*
 * Root view of a toast that fits its background to the wrapped text once a layout pass has given
 * the text view a width. While isFirstFrame is set, onLayout calls adjustLayoutForLines. That
 * method narrows multi-line CJK text, picks a background by line count and posts applyBackground,
 * which sets the container margins, sizes the background image to the container and then makes
 * this view visible. onMeasure raises AT_MOST limits to the window size cached by initMetrics. A
 * Consumer set through setVisibilityChangedListener receives this view's visibility changes.
 */
package com.coloros.accessibilityassistant.widget.toast;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coloros.accessibilityassistant.common.R;

import java.util.function.Consumer;

public class OplusToastLayout extends LinearLayout {
    private TextView textView;
    private ImageView backgroundView;
    /**
     * Stays set until a layout pass finds a text view with a positive width; setIsTheFirstFrame
     * can set it again to rerun the adjustment.
     */
    private boolean isFirstFrame = true;
    private int minWidth = 0;
    private int minHeight = 0;
    private int verticalPadding;
    private int bottomMargin;
    private WindowManager windowManager;
    private Consumer visibilityListener;

    public OplusToastLayout(Context context) {
        this(context, null);
    }

    public OplusToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initMetrics();
    }

    /**
     * Checks if text contains CJK characters.
     *
     * @param text the text to check
     * @return true if text contains CJK characters
     */
    private static boolean containsCjk(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int length = text.length();
        // Each UTF-16 char is checked on its own, and the first one in any of the four listed
        // blocks ends the scan with true.
        for (int i = 0; i < length; i++) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(text.charAt(i));
            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicodeBlock)
                    || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(unicodeBlock)
                    || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(unicodeBlock)
                    || Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)) {
                return true;
            }
        }
        return false;
    }

    private void postBackgroundUpdate(ImageView imageView, View toastContainer, int lines) {
        // Posting runs the background step after the current layout, when the container has its
        // final width and height.
        toastContainer.post(
                () -> applyBackground(lines, imageView, toastContainer));
    }

    private void applyBackground(int lines, ImageView imageView, View toastContainer) {
        // Text of one line and text of three or more lines share one drawable; only exactly two
        // lines use the other.
        if (lines == 3 || lines == 1) {
            imageView.setBackgroundResource(R.drawable.toast_bg_mutl_line);
        } else {
            imageView.setBackgroundResource(R.drawable.toast_bg_double_line);
        }
        setContainerParams(toastContainer);
        adjustBackgroundSize(imageView, toastContainer);
        setVisibility(VISIBLE);
    }

    private void adjustBackgroundSize(ImageView imageView, View toastContainer) {
        int width = toastContainer.getWidth();
        int height = toastContainer.getHeight();
        imageView.setPadding(0, 0, 0, 0);
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        int widthExtra = imageView.getResources()
                .getDimensionPixelSize(R.dimen.oplus_toast_offset_x);
        // The extra height equals the top and bottom margins set in setContainerParams, so the
        // image covers the container plus its margins. Both views must sit in a ConstraintLayout,
        // or the casts fail.
        int heightExtra = verticalPadding + bottomMargin;
        params.width = width + widthExtra;
        params.height = height + heightExtra;
        imageView.setLayoutParams(params);
    }

    private void limitTextWidth(TextView toastTextView,
            float textWidth, int maxWidth, int lines,
            String text) {
        // For 2 lines the divisor is 1.5. With maxWidth 600 and text 800 wide, 800 lies between
        // 600 and 900, so CJK text gets a max width of 800 / 1.5 = 533 and reflows narrower. Text
        // 900 or more wide, or text without CJK, is left alone.
        float perLineWidth = lines - 0.5F;
        if (textWidth <= maxWidth || textWidth >= maxWidth * perLineWidth || !containsCjk(
                text)) {
            return;
        }
        toastTextView.setMinWidth(0);
        toastTextView.setMaxWidth((int) (textWidth / perLineWidth));
        toastTextView.requestLayout();
    }

    private void setContainerParams(View toastContainer) {
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) toastContainer.getLayoutParams();
        layoutParams.setMargins(0, verticalPadding, 0, bottomMargin);
        toastContainer.setLayoutParams(layoutParams);
    }

    /**
     * Caches toast metrics from the current window metrics and resources.
     */
    public void initMetrics() {
        // Both window bounds become the floor for AT_MOST limits in onMeasure; the constructor
        // calls this before any measure pass.
        minWidth = windowManager.getCurrentWindowMetrics().getBounds().width();
        minHeight = windowManager.getCurrentWindowMetrics().getBounds().height();
        verticalPadding =
                getResources().getDimensionPixelSize(R.dimen.oplus_toast_two_line_padding_vertical);
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.oplus_toast_contain_margin_bottom);
    }

    /**
     * Updates background and text constraints based on the rendered line count.
     */
    public void adjustLayoutForLines() {
        if (textView == null) {
            return;
        }
        int textViewWidth = textView.getWidth();
        if (textViewWidth <= 0) {
            return;
        }
        // Cleared before the text and paint checks, so empty text ends further tries, while a zero
        // width above leaves the flag set for the next layout.
        isFirstFrame = false;
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint paint = textView.getPaint();
        if (paint == null) {
            return;
        }
        String textString = text.toString();
        float textWidth = paint.measureText(textString);
        // Exactly two lines count as double, more than two as three, and anything else, including
        // 0, as one line for the background choice.
        boolean isDoubleLines = textView.getLineCount() > 1 && textView.getLineCount() <= 2;
        boolean isMoreThanTwoLines = textView.getLineCount() > 2;
        View toastContainer = findViewById(R.id.toast_container);
        if (isDoubleLines || isMoreThanTwoLines) {
            limitTextWidth(textView, textWidth, textViewWidth, textView.getLineCount(),
                    textString);
        }
        if (backgroundView != null) {
            int lines = isMoreThanTwoLines ? 3 : (isDoubleLines ? 2 : 1);
            postBackgroundUpdate(backgroundView, toastContainer, lines);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.text);
        backgroundView = findViewById(R.id.toast_bg);
        // Without both views the posted background step never runs, and that step is the only
        // other place that makes this view visible, so it is shown at once.
        if (textView == null || backgroundView == null) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isFirstFrame) {
            adjustLayoutForLines();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only AT_MOST limits are raised: a 900 px limit in a 1080 px wide window becomes AT_MOST
        // 1080, while EXACTLY and UNSPECIFIED specs pass through unchanged.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            if (widthSize < minWidth) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(minWidth,
                        View.MeasureSpec.AT_MOST);
            }
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            if (heightSize < minHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(minHeight,
                        View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only changes to this view itself are forwarded, not the ancestor visibility changes that
        // also reach this callback.
        if (changedView == this && visibilityListener != null) {
            visibilityListener.accept(visibility);
        }
    }

    public void setIsTheFirstFrame(boolean theFirstFrame) {
        isFirstFrame = theFirstFrame;
    }

    /**
     * Sets a visibility changed callback.
     *
     * @param onVisibilityChanged callback for view visibility changes
     */
    public void setVisibilityChangedListener(Consumer<Integer> onVisibilityChanged) {
        visibilityListener = onVisibilityChanged;
        // The new listener gets the current visibility straight away, so it need not wait for the
        // next change.
        if (onVisibilityChanged != null) {
            onVisibilityChanged.accept(getVisibility());
        }
    }
}
