/*
 * Formats privacy_content_domestci_title_3_p3 with the third-share label and appends the whole
 * line to the shared textBuffer. It returns a spanBuilder result in which that label is a link.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class ThirdShareInfoBlock(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = view.context.getString(
            R.string.privacy_content_domestci_title_3_p3,
            content.getResString(R.string.domestic_third_share_info_label)
        )
        content.textBuffer.append(text).append("\n")
        return spanBuilder(text, view)
            .setLink(content.getResString(R.string.domestic_third_share_info_label)) { _ ->
                val obj = content
                obj.listener?.openThirdShareInfoDetail()
            }
    }
}
