/*
 * Formats a policy string resource around path, records the plain text in textBuffer, and returns
 * the bulleted version from addBullet.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail108Body(
    private val policyContent: PrivacyLinkHelper,
    private val path: String?
) : Function1<TextView, CharSequence> {

    override operator fun invoke(it: TextView): CharSequence {
        val content = it.context.getString(R.string.privacy_info_detail_108_v2,path)
        policyContent.textBuffer.append(content).append("\n")
        // The append happens before addBullet, so textBuffer receives content as formatted,
        // without the bullet.
        return policyContent.addBullet(content)
    }
}
