/*
 * Builds the contact paragraph by formatting a fixed url into a string resource, appends the plain
 * text and a newline to textBuffer, and returns a spanned copy with link and underline.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setWebLink
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

internal class ContactLinkBodyBlock(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val url = "https://www.vendor.example/cn/contact/"
        val text = tv.context.getString(R.string.user_agreement_detail_26, url)
        fragment.textBuffer.append(text).append("\n")
        // setWebLink and setUnderLine both receive the same url that was formatted into text, so
        // changing one without the others leaves the text and its spans out of step.
        return spanBuilder(text, tv).setWebLink(tv, true, url)
            .setUnderLine(url, 0)
    }
}
