/*
 * Supplies the dp_10 dimension in pixels, looked up through ResourceUtils again on each call.
 */
package com.coloros.accessibilityassistant.subtitle.view

import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.utils.ResourceUtils

private object Dp10Provider : () -> Int {
    override fun invoke(): Int = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
}
