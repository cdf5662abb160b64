/*
 * Builds the subtitle card background from resources with the context theme, and gives it the
 * view's extra-large corner radius when it loads as a GradientDrawable.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.res.ResourcesCompat
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.support.appcompat.R as AppCompatR

/**
 * Loads the card background and rounds its corners when it is a gradient drawable.
 */
private class CardBackgroundFactory(
    private val context: Context,
    private val view: SubTitleFluidView
) : () -> Drawable? {
    override fun invoke(): Drawable? {
        val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.subtitle_fluid_card_bg, context.theme)
        // Other drawable types come back unchanged, and a null from getDrawable passes through as
        // null because the type check fails.
        if (drawable is GradientDrawable) {
            // The radius is resolved as a pixel size through the view and then turned into a float
            // for cornerRadius.
            val radius = DimenUtils.dimenPixelSize(view, AppCompatR.dimen.coui_round_corner_xl).toFloat()
            drawable.cornerRadius = radius
        }
        return drawable
    }
}
