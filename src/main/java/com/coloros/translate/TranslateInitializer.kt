package com.coloros.translate

import android.content.Context
import app.translate.util.LogUtils

/**
 * Start of the translate-engine side (ASR, TTS, translation) inside the app process: reads the
 * translate library's log switch before any engine logs. Called first in
 * AccessibilityApplicationShadow.onCreate.
 */
object TranslateInitializer {

    private const val TAG = "TranslateInitializer"

    @JvmStatic
    fun init(context: Context) {
        LogUtils.refresh()
        LogUtils.logInfo(TAG, "init ${context.packageName}")
    }
}
