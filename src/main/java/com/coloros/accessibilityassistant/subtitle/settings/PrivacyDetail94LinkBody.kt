/*
 * Formats a sentence around a fixed web address, records it in textBuffer, and returns it with the
 * address turned into a web link by setWebLink.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setWebLink
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PrivacyDetail94LinkBody(private val policyContent: PrivacyLinkHelper) : Function1<TextView, CharSequence> {
    override fun invoke(textView: TextView): CharSequence {
        return textView.run {
            val linkText = "https://www.vendor-c.example/cn/privacy-feedback/"
            val text = context.getString(R.string.privacy_info_detail_94_v1,linkText)
                .apply {
                    policyContent.textBuffer.append(this).append("\n")
                }
            text.spanBuilder(this).setWebLink(this, true, linkText)
        }
    }
}
