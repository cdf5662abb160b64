/*
 * Builds the download-policy sentence, records it in textBuffer and returns it with its link
 * phrase made clickable.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class DownloadPrivacyLinkBody(private val policyContent: PrivacyLinkHelper) :
    Function1<TextView, CharSequence> {
    override fun invoke(textView: TextView): CharSequence {
        return textView.run {
            val linkText = context.getString(R.string.domestic_privacy_download_privacy)
            val txt = context.getString(R.string.privacy_info_detail_1,linkText).apply {
                policyContent.textBuffer.append(this).append("\n")
            }
            // Clicking the link hands the collected policy text to the listener.
            return@run txt.spanBuilder(this).setLink(linkText) { policyContent.listener?.writeDocument(policyContent.textBuffer.toString()) }
        }
    }
}
