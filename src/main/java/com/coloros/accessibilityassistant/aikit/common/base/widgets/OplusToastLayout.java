/*
 * LinearLayout that hosts a toast's text and background image, reshaping wrapped text and then
 * sizing the background to the container. Construction caches the window bounds and two container
 * margins, and onMeasure raises AT_MOST specs up to those bounds. Each layout runs
 * adjustTextViewIfNeed until a layout finds the text view with a positive width. That run narrows
 * wrapped CJK text so its lines come out more even. It then posts a task that sets the background
 * drawable, applies the container margins, scales the image and makes this layout visible.
 * Visibility changes of this view are reported to an optional Consumer.
 */
package com.coloros.accessibilityassistant.aikit.common.base.widgets;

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

import com.coloros.accessibilityassistant.aikit.common.base.R;

import java.util.function.Consumer;

public class OplusToastLayout extends LinearLayout {
    /**
     * Vertical margins set in initScreenHeightAndWidth. They are applied to the container and
     * added to the background image height.
     */
    private int bottomMargin;
    /**
     * Receives this view's visibility once on registration and again on each later change.
     */
    private Consumer<Integer> mConsumer;
    private ImageView mImageView;
    /**
     * Cleared by adjustTextViewIfNeed once the text view has a width, so later layouts skip the
     * adjustment until setIsTheFirstFrame sets it again.
     */
    private boolean mIsTheFirstFrame = true;
    /**
     * Window bounds cached at construction. onMeasure uses them as the AT_MOST ceiling, and only
     * initScreenHeightAndWidth updates them.
     */
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    private TextView mTextView;
    private int topMargin;
    private WindowManager wm;

    public OplusToastLayout(Context context) {
        this(context, null);
    }

    public OplusToastLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The window service has to be stored before initScreenHeightAndWidth runs, because that
        // method reads window metrics from it.
        this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initScreenHeightAndWidth();
    }

    // True if the text contains CJK ideographs or Hangul syllables
    private static boolean isChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int length = text.length();
        for (int i = 0; i < length; i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block)
                    || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block)
                    || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)
                    || Character.UnicodeBlock.HANGUL_SYLLABLES.equals(block)) {
                return true;
            }
        }
        return false;
    }

    private void postSetBg(ImageView imageView, View view, int lineType) {
        // Deferred with post so the container's width and height are read after the current layout
        // pass has set them.
        view.post(() -> {
            setViewBgAndVisibility(imageView, view);
        });
    }

    private void setContainerParams(View view) {
        // The container must sit in a ConstraintLayout; with any other parent type this cast
        // throws ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, this.topMargin, 0, this.bottomMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Caches the window size and both margins. Call it again to refresh them, because onMeasure
     * and scaleImageView only read the cached values.
     */
    public final void initScreenHeightAndWidth() {
        this.mScreenWidth = this.wm.getCurrentWindowMetrics().getBounds().width();
        this.mScreenHeight = this.wm.getCurrentWindowMetrics().getBounds().height();
        this.topMargin = getResources().getDimensionPixelSize(R.dimen.oplus_toast_two_line_padding_vertical);
        this.bottomMargin = getResources().getDimensionPixelSize(R.dimen.oplus_toast_contain_margin_bottom);
    }

    /**
     * Shrinks the max width to textWidth / (lineCount - 0.5) for CJK or Hangul text. This applies
     * only when the one-line width is above the view width and below (lineCount - 0.5) view
     * widths, roughly when the last line is under half full. Example: viewWidth 300, two lines,
     * textWidth 400; since 400 < 450, the max width becomes (int)(400 / 1.5) = 266. Text 500 wide
     * on two lines is left alone, since 500 >= 450.
     */
    private void limitTextMaxWidth(TextView textView, float textWidth, int viewWidth, int lineCount, String text) {
        if (textWidth <= viewWidth || textWidth >= (lineCount - 0.5f) * viewWidth || !isChinese(text)) {
            return;
        }
        // The minimum width is cleared so it cannot hold the view wider than the new maximum.
        textView.setMinWidth(0);
        textView.setMaxWidth((int) (textWidth / (lineCount - 0.5f)));
        textView.requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation. A missing child leaves its field null, which
        // adjustTextViewIfNeed checks before using it.
        this.mTextView = (TextView) findViewById(R.id.text);
        this.mImageView = (ImageView) findViewById(R.id.toast_bg);
        if (this.mTextView == null || this.mImageView == null) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // While the text view still has zero width the flag stays set, so the next layout retries.
        if (this.mIsTheFirstFrame) {
            adjustTextViewIfNeed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound below the screen size is widened to the screen, so a narrower parent limit does not force extra wrapping.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST && View.MeasureSpec.getSize(widthMeasureSpec) < this.mScreenWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mScreenWidth, View.MeasureSpec.AT_MOST);
        }
        // Height gets the same raise, bounded by the cached window height.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST && View.MeasureSpec.getSize(heightMeasureSpec) < this.mScreenHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mScreenHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Makes the image as wide as the container plus offset_x and as tall as the container plus
     * both margins. Example: a 200x60 container with offset 16, top 12 and bottom 8 gives 216x80.
     */
    private void scaleImageView(ImageView imageView, View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Padding is cleared so the drawable fills the new bounds.
        imageView.setPadding(0, 0, 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        int dimensionPixelSize = imageView.getResources().getDimensionPixelSize(R.dimen.oplus_toast_offset_x);
        int verticalMargins = this.topMargin + this.bottomMargin;
        layoutParams.width = width + dimensionPixelSize;
        layoutParams.height = height + verticalMargins;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Passing true makes the next onLayout run adjustTextViewIfNeed again.
     */
    public void setIsTheFirstFrame(boolean isTheFirstFrame) {
        this.mIsTheFirstFrame = isTheFirstFrame;
    }

    /**
     * The consumer is called right away with the current visibility and later from
     * onVisibilityChanged. Passing null stops the notifications.
     */
    public void setVisibilityChangedListener(Consumer<Integer> consumer) {
        this.mConsumer = consumer;
        if (consumer != null) {
            consumer.accept(Integer.valueOf(getVisibility()));
        }
    }

    private void setViewBgAndVisibility(ImageView imageView, View view) {
        imageView.setBackgroundResource(R.drawable.toast_bg);
        setContainerParams(view);
        scaleImageView(imageView, view);
        // Visibility is turned on last, after the drawable, margins and image size are applied.
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns early while the text view is missing or has no width, and the flag stays set in that
     * case. Once the width is positive the flag is cleared, even if the text turns out empty and
     * nothing else happens.
     */
    public void adjustTextViewIfNeed() {
        if (this.mTextView == null) {
            return;
        }
        int width = this.mTextView.getWidth();
        if (width <= 0) {
            return;
        }
        this.mIsTheFirstFrame = false;
        CharSequence text = this.mTextView.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint paint = this.mTextView.getPaint();
        if (paint == null) {
            return;
        }
        String textString = text.toString();
        float measureText = paint.measureText(textString);
        int lineCount = this.mTextView.getLineCount();
        // isTwoLines is true for exactly two lines and isMoreThanTwoLines for three or more, so
        // single-line text skips the width limit.
        boolean isTwoLines = lineCount > 1 && this.mTextView.getLineCount() <= 2;
        boolean isMoreThanTwoLines = this.mTextView.getLineCount() > 2;
        // This container's size and margins drive the background image in the posted task.
        View findViewById = findViewById(R.id.toast_container);
        if (isTwoLines || isMoreThanTwoLines) {
            limitTextMaxWidth(this.mTextView, measureText, width, this.mTextView.getLineCount(), textString);
        }
        if (this.mImageView != null) {
            int lineType;
            // Encodes the line count as 1, 2 or 3 for one, two or more lines.
            if (isMoreThanTwoLines) {
                lineType = 3;
            } else if (isTwoLines) {
                lineType = 2;
            } else {
                lineType = 1;
            }
            postSetBg(this.mImageView, findViewById, lineType);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility changes are reported, not changes inherited from an
        // ancestor.
        if (changedView == this) {
            if (this.mConsumer != null) {
                this.mConsumer.accept(Integer.valueOf(visibility));
            }
        }
    }

}
