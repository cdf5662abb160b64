/*
 * Stand-in for the COUI UI library's privacy-policy span builder
 * (com.garberex.appcompat.privacypolicy.PrivacyPolicySpanBuilder), which the library is not served
 * from any registry. It is the text of one paragraph of an agreement page plus the spans the page
 * puts on parts of it: bold, underline and tappable links.
 */
package com.garberex.appcompat.privacypolicy

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

open class PrivacyPolicySpanBuilder(text: CharSequence, private val textView: TextView) :
    SpannableStringBuilder(text) {

    /** Makes [target] bold where it first occurs at or after [index]. */
    fun setBold(target: String, index: Int = -1): PrivacyPolicySpanBuilder {
        spanOver(target, index) { StyleSpan(Typeface.BOLD) }
        return this
    }

    /** Underlines [target] where it first occurs at or after [index]. */
    fun setUnderLine(target: String, index: Int = -1): PrivacyPolicySpanBuilder {
        spanOver(target, index) { UnderlineSpan() }
        return this
    }

    /**
     * Makes [target] tappable: a tap calls [onClick] with the text view. The text view gets a
     * movement method that delivers taps to links, unless it already has one.
     */
    fun setLink(target: String, index: Int = -1, onClick: (View) -> Unit): PrivacyPolicySpanBuilder {
        val linkColor = textView.linkTextColors?.defaultColor ?: textView.currentTextColor
        val placed = spanOver(target, index) {
            object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(widget)
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor
                    ds.isUnderlineText = false
                }
            }
        }
        if (placed && textView.movementMethod == null) {
            textView.movementMethod = MultiMovementMethod()
        }
        return this
    }

    /** Puts the span from [make] over [target]; false when the text does not hold it. */
    private fun spanOver(target: String, index: Int, make: () -> Any): Boolean {
        if (target.isEmpty()) return false
        val start = indexOf(target, index.coerceAtLeast(0))
        if (start < 0) return false
        setSpan(make(), start, start + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }
}

/** The paragraph [text] ready for spans, shown in [textView]. */
@JvmName("spanBuilderOf")
fun spanBuilder(text: CharSequence, textView: TextView): PrivacyPolicySpanBuilder =
    PrivacyPolicySpanBuilder(text, textView)

/** This text ready for spans, shown in [textView]. */
fun CharSequence.spanBuilder(textView: TextView): PrivacyPolicySpanBuilder =
    PrivacyPolicySpanBuilder(this, textView)
