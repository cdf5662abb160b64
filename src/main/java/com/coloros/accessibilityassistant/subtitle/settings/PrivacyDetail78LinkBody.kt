/*
 * Builds a sentence with a fixed web address formatted into it, records the plain text in
 * textBuffer, and returns it with that address made a web link.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setWebLink
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PrivacyDetail78LinkBody(private val policyContent: PrivacyLinkHelper) : Function1<TextView, CharSequence> {
    override fun invoke(textView: TextView): CharSequence {
        return textView.run {
            val linkText = "https://www.vendor-a.example/cn/privacy-feedback/ "
            val text =
                context.getString(R.string.privacy_info_detail_78_realme, linkText)
            policyContent.textBuffer.append(text).append("\n")
            // setWebLink receives the same linkText value that was inserted into the sentence, so
            // the two always match.
            text.spanBuilder(this).setWebLink(this, true, linkText)
        }
    }
}
