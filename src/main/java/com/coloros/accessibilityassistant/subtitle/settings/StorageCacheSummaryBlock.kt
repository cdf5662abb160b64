/*
 * Fetches the storage cache summary string through getResString and adds it with a newline to
 * textBuffer unbulleted. The displayed value comes from addBullet.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class StorageCacheSummaryBlock(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.domestic_privacy_content_storage_dot_item_summary_cache)
        content.textBuffer.append(text).append("\n")
        return content.addBullet(text)
    }
}
