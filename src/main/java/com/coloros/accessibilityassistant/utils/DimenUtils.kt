package com.coloros.accessibilityassistant.utils

import android.view.View

/**
 * Rounds to whole pixels, and a nonzero dimension never rounds below 1 px.
 */
fun View.dimenPixelSize(dimenResId: Int) = resources.getDimensionPixelSize(dimenResId)

fun dpToPx(dp: Int) = ResourceUtils.dpToPx(dp)
