/*
 * Switch preference that runs the standard binding, then forces the icon to a square of the dp_36
 * dimension and sets the divider-aligned text back to the default typeface.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.preference.COUISwitchPreference

class CustomCOUISwitchPreference(context: Context) : COUISwitchPreference(context) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.findViewById(android.R.id.icon).apply {
            val size =
                this@CustomCOUISwitchPreference.context.resources.getDimensionPixelOffset(R.dimen.dp_36)
            // The icon's existing layout params are reused, so only their height and width change
            // and the other settings are kept.
            layoutParams = layoutParams.apply {
                height = size
                width = size
            }
        }
        (dividerStartAlignView as? TextView)?.apply {
            typeface = Typeface.DEFAULT
        }
    }
}
