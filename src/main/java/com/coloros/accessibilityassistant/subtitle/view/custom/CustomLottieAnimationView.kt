package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * Loading and progress animations of the subtitle window.
 */
class CustomLottieAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs)
