/*
 * Stand-in for the COUI UI library's animated loading view (com.garberex.appcompat.progressbar.COUILottieLoadingView):
 * a frame holding a looping Lottie animation (loadingView).
 */
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class COUILottieLoadingView extends FrameLayout {
    private final LottieAnimationView loadingView;

    public COUILottieLoadingView(Context context) {
        this(context, null);
    }

    public COUILottieLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUILottieLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadingView = new LottieAnimationView(context);
        loadingView.setRepeatCount(LottieDrawable.INFINITE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    public LottieAnimationView getLoadingView() {
        return loadingView;
    }
}
