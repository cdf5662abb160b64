package com.coloros.accessibilityassistant.utils

import android.content.Context
import com.coloros.accessibilityassistant.subtitle.splitscreen.BaseAsrActivity

/** Ends the split-screen subtitles. */
object ExitUtils {

    /**
     * Tells every open subtitle page to end its subtitles ("exit_app_no_finish"); each page
     * releases the engine and stays, so the caller closes its own.
     */
    fun exit(context: Context) {
        val delivered = BaseAsrActivity.sendExitReason(context, "exit_app_no_finish")
        AppLog.info("ExitUtils", "exit, delivered = $delivered")
    }
}
