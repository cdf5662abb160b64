/*
 * Reads privacy_info_detail_86_15_v1 through getResString and logs the plain text with a newline
 * in textBuffer. The caller gets the addBullet result instead.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail86_15Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.privacy_info_detail_86_15_v1)
        content.textBuffer.append(text).append("\n")
        return content.addBullet(text)
    }
}
