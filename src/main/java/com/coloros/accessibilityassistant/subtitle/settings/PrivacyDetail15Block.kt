/*
 * Gets privacy_info_detail_15 through getResString and stores the plain text plus a newline in
 * textBuffer. It returns the helper's addBullet result for display.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail15Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.privacy_info_detail_15)
        content.textBuffer.append(text).append("\n")
        return content.addBullet(text)
    }
}
