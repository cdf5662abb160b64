package com.coloros.accessibilityassistant.utils

import android.content.Context

/** The app's mini mode: its page is shown in the system's zoom (small) window. */
object MiniModeUtils {

    fun isMiniMode(context: Context): Boolean = ZoomWindowUtils.isCurrentZoomWindowPackage(context)
}
