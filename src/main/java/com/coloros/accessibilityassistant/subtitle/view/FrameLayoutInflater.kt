/*
 * Inflates the vertical fluid subtitle layout with no parent, so no parent layout params apply,
 * and casts its root to FrameLayout.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.subtitle.R

private class FrameLayoutInflater(private val context: Context) : () -> FrameLayout {
    override fun invoke(): FrameLayout =
        View.inflate(context, R.layout.subtitle_view_vertical_fluid, null) as FrameLayout
}
