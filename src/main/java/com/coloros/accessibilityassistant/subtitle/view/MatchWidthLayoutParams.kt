/*
 * Supplies new LinearLayout params on each call, filling the parent's width and wrapping content
 * height.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.widget.LinearLayout

private object MatchWidthLayoutParams : () -> LinearLayout.LayoutParams {
    override fun invoke(): LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
}
