/*
 * Formats a bulleted policy item with path filled into its string resource, records the formatted
 * text in the shared textBuffer, then returns the bulleted form.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class DomesticPrivacyDetail107Body(
    private val policyContent: PrivacyLinkHelper,
    private val path: String?
) : Function1<TextView, CharSequence> {
    override operator fun invoke(it: TextView): CharSequence {
        val content = it.context.getString(R.string.domestic_privacy_info_detail_107_v1,path)
        policyContent.textBuffer.append(content).append("\n")
        // textBuffer is given content before addBullet is called, so it receives the unbulleted
        // string.
        return policyContent.addBullet(content)
    }
}
