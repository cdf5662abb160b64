package com.coloros.accessibilityassistant.base.statement

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View

/**
 * Builds statement and protocol texts whose link phrases open their pages.
 */
object StatementHelper {

    fun interface ClickListener {
        fun onClick()
    }

    /**
     * Makes the first occurrence of each link text in text clickable; the i-th link calls the
     * i-th listener. A link text that is not found, or has no listener, stays plain.
     */
    @JvmStatic
    fun buildSpannable(
        context: Context,
        text: String,
        linkTexts: List<String>,
        listeners: List<ClickListener>
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        linkTexts.forEachIndexed { index, link ->
            val listener = listeners.getOrNull(index) ?: return@forEachIndexed
            val start = if (link.isEmpty()) -1 else text.indexOf(link)
            if (start < 0) return@forEachIndexed
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = listener.onClick()
            }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
