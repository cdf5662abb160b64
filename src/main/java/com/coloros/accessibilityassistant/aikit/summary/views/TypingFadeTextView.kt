/*
 * Reveals text a few characters at a time on the main thread and fades each newly shown chunk from
 * startColor to endColor. The typing runnable builds a SpannableString up to the next length, with
 * earlier characters fixed at endColor. It then starts a ValueAnimator that recolours the new
 * chunk frame by frame, and reposts itself after typingDelay until the whole text is shown.
 */
package com.coloros.accessibilityassistant.aikit.summary.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView

class TypingFadeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var typingDelay = 100L
    private var chunkSize = 4
    /**
     * The handler is bound to the main looper, so the runnable and every setText call run on the
     * UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var typedLength = 0
    private var startColor = 0xFF888888.toInt()
    private var endColor = 0xFF000000.toInt()
    private var fadeAnimator: ValueAnimator? = null

    /**
     * Inside this class, text refers to this field, not to the TextView's displayed text.
     */
    private var text: CharSequence? = null

    private val typingRunnable: Runnable = Runnable {
        val text = text ?: return@Runnable
        if (typedLength >= text.length) return@Runnable

        // With a text length of 10 and chunkSize 4, the shown length goes 4, 8, 10.
        val nextLength = (typedLength + chunkSize).coerceAtMost(text.length)
        val spannable = SpannableString(text.subSequence(0, nextLength).toString())

        if (typedLength > 0) {
            spannable.setSpan(
                ForegroundColorSpan(endColor),
                0,
                typedLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Cancelling the previous fade leaves no half-faded characters, because this fresh
        // spannable already paints them endColor.
        startFadeAnimation(spannable, typedLength, nextLength)
        setText(spannable)
        typedLength = nextLength

        if (typedLength < text.length) {
            handler.postDelayed(typingRunnable, typingDelay)
        }
    }

    fun setTypingDelay(value: Long) {
        typingDelay = value
    }

    fun setChunkSize(value: Int) {
        chunkSize = value
    }

    fun setStartColor(value: Int) {
        startColor = value
    }

    fun setEndColor(value: Int) {
        endColor = value
    }

    // The view reports nothing to a listener; its type is not part of this version.
    fun setListener(listener: Any?) {
    }

    private fun startFadeAnimation(
        spannable: SpannableString, start: Int, end: Int
    ) {
        // At the default delay of 100 ms the fade lasts 150 ms. The next chunk, due after 100 ms,
        // cancels it before it ends unless this was the last chunk.
        val duration = (typingDelay * 1.5).toLong()
        fadeAnimator?.cancel()
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val progress = anim.animatedValue as Float
                val color = blendColor(startColor, endColor, progress)
                for (i in start until end) {
                    spannable.setSpan(
                        ForegroundColorSpan(color), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                setText(spannable)
            }
            this.start()
        }
    }

    private fun blendColor(
        from: Int, to: Int, progress: Float
    ): Int {
        // Each channel is mixed linearly; for example, red going from 200 to 0 at progress 0.5
        // gives 100. The toInt calls truncate any fractions.
        val inv = 1f - progress

        val a = Color.alpha(from)
        val r = Color.red(from)
        val g = Color.green(from)
        val b = Color.blue(from)

        val ta = Color.alpha(to)
        val tr = Color.red(to)
        val tg = Color.green(to)
        val tb = Color.blue(to)

        val na = (a * inv + ta * progress).toInt()
        val nr = (r * inv + tr * progress).toInt()
        val ng = (g * inv + tg * progress).toInt()
        val nb = (b * inv + tb * progress).toInt()

        return Color.argb(na, nr, ng, nb)
    }
}
