/*
 * Builds one line by formatting privacy_info_domestic_1_p1_part1 with the person-info label and
 * then adding the detail_56 text. It appends that line to the shared textBuffer and returns it
 * styled through spanBuilder.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PersonInfoLinkBlock(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = view.context.getString(
            R.string.privacy_info_domestic_1_p1_part1,
            view.context.getString(R.string.domestic_collect_person_info_label)
        ) + content.getResString(R.string.privacy_info_detail_56)
        content.textBuffer.append(text).append("\n")
        // setButtonTextStyle receives the detail_56 string and 0. The label is made a link, and a
        // click calls openPersonalInfoDetail on the helper's listener. While the listener is null,
        // the safe call makes the click do nothing.
        return spanBuilder(text, view).setButtonTextStyle(view,
            view.context.getString(R.string.privacy_info_detail_56),
            0
        )
            .setLink(view.context.getString(R.string.domestic_collect_person_info_label)) { _ ->
                val obj = content
                obj.listener?.openPersonalInfoDetail()
            }
    }
}
