package com.coloros.accessibilityassistant.subtitle.view.custom

import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils

/**
 * Text view for recognised text that keeps growing: setAnimateText replaces the text, and the
 * part that was appended fades in.
 */
open class COUIAnimateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    companion object {
        private const val FADE_DURATION = 200L
        private const val OPAQUE = 255
    }

    private var stableColor: Int = currentTextColor
    private var animateDuration: Long = FADE_DURATION
    private var textAnimator: ValueAnimator? = null

    /** The colour the text has once its fade is over. */
    fun setStableColor(color: Int) {
        stableColor = color
    }

    fun setDuration(duration: Long) {
        animateDuration = duration
    }

    /**
     * Shows [newText]: the first [stableLength] characters at once in the stable colour, the rest
     * fading in to it over the set duration.
     */
    fun animateText(newText: CharSequence, stableLength: Int) {
        textAnimator?.cancel()
        val start = stableLength.coerceIn(0, newText.length)
        if (start == newText.length) {
            text = newText
            return
        }
        val span = FadeSpan(ColorUtils.setAlphaComponent(stableColor, 0))
        val spannable = SpannableString(newText)
        spannable.setSpan(span, start, newText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannable
        textAnimator = ValueAnimator.ofInt(0, OPAQUE).apply {
            duration = animateDuration
            addUpdateListener {
                span.color = ColorUtils.setAlphaComponent(stableColor, it.animatedValue as Int)
                invalidate()
            }
            start()
        }
    }

    fun setAnimateText(newText: CharSequence) {
        val old = text?.toString().orEmpty()
        text = newText
        // Only text that grew gets the fade; a replaced text shows at once.
        if (newText.length > old.length && newText.startsWith(old) && isAttachedToWindow) {
            alpha = 0.6f
            animate().alpha(1f).setDuration(FADE_DURATION).start()
        }
    }

    private class FadeSpan(var color: Int) : CharacterStyle() {
        override fun updateDrawState(tp: TextPaint) {
            tp.color = color
        }
    }
}
