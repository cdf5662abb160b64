/*
 * One menu row: icon and title resource ids plus click handler.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.menu

import android.view.View

data class MenuItem(
    val menuIconResId: Int,
    val menuTitleResId: Int,
    val menuOnClickListener: View.OnClickListener
)
