package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder

/**
 * Personal-info paragraph whose formatted-in label becomes a clickable link.
 */
internal class PersonInfoLinkBlock(private val content: PrivacyPolicyContent) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = view.context.getString(
            R.string.privacy_info_domestic_1_p1_part1,
            view.context.getString(R.string.domestic_collect_person_info_label)
        ) + content.loadStringFor(R.string.privacy_info_detail_56)
        // Every invoke appends the plain text plus a newline to the shared builder.
        content.textBuilder.append(text).append("\n")
        val spanned = PrivacyPolicyContent.applyTextSpan(
            spanBuilder(text, view),
            view,
            view.context.getString(R.string.privacy_info_detail_56),
            0
        )
            .setLink(view.context.getString(R.string.domestic_collect_person_info_label)) { _ ->
                val obj = content
                // Does nothing while no listener is set.
                obj.listener?.onCollectPersonInfoClick()
            }
        return spanned
    }
}
