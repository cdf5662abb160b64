/*
 * Formats a fixed contact address into a string resource through the TextView's context, appends
 * the result and a newline to textBuffer, and returns it with no spans applied.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class ServiceContactBodyBlock(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text =
            tv.context.getString(
                R.string.domestic_user_agreement_detail_contact_v2,
                "service.cn@vendor.example"
            )
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
