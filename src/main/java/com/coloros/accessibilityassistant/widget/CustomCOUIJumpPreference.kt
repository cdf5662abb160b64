/*
 * A jump preference whose icon is resized to a fixed square after the base class binds the row.
 * Both width and height take the setting_app_icon_w dimension, overriding whatever size the layout
 * gave the icon.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.preference.COUIJumpPreference

class CustomCOUIJumpPreference : COUIJumpPreference {
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val icon = holder.findViewById(android.R.id.icon)
        val appIconSize = getContext().getResources().getDimensionPixelOffset(R.dimen.setting_app_icon_w)
        // Rows whose layout has no icon view keep their default binding.
        if (icon != null) {
            val layoutParams = icon.layoutParams
            layoutParams.height = appIconSize
            layoutParams.width = appIconSize
            icon.setLayoutParams(layoutParams)
        }
    }
}
