/*
 * Formats a sentence around a fixed email address, records it in textBuffer and returns it as
 * plain text, with no span or link added, unlike the web-link bodies.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyEmailBody(private val policyContent: PrivacyLinkHelper) : Function1<TextView, CharSequence> {
    override fun invoke(textView: TextView): CharSequence {
        return textView.run {
            val linkText = "privacy@vendor-b.example"
            val text = context.getString(R.string.privacy_info_detail_email, linkText)
                .apply {
                    policyContent.textBuffer.append(this).append("\n")
                }
            return@run text
        }
    }
}
