package com.coloros.accessibilityassistant.aikit.summary.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil
import com.coloros.accessibilityassistant.aikit.subkit.summary.R

/**
 * The outline a selected theme card wears over its background: a transparent rounded rectangle
 * with a [strokeWidthDp] stroke in the theme stroke colour.
 */
class BorderDrawable(context: Context, strokeWidthDp: Float) : GradientDrawable() {
    init {
        setColor(Color.TRANSPARENT)
        cornerRadius = context.resources.getDimension(R.dimen.skin_item_round_radius)
        setStroke(DensityUtil.dpToPx(context, strokeWidthDp), ContextCompat.getColor(context, R.color.skin_stroke))
    }
}
