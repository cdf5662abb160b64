package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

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
}
