/*
 * Tracks the night bits of the UI mode so callers can tell whether dark mode flipped since the
 * last check. One shared instance holds the baseline. updateUiMode sets it from a Configuration,
 * and the change checks compare against it and then overwrite it.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.content.res.Configuration

class DarkModeHelper {

    /**
     * Holds only the UI_MODE_NIGHT_MASK bits, and stays null until the first check or update.
     */
    private var lastUiMode: Int? = null

    companion object {
        private val instance = DarkModeHelper()

        fun getInstance(): DarkModeHelper {
            return instance
        }
    }

    fun isDarkMode(context: Context): Boolean {
        return Configuration.UI_MODE_NIGHT_YES == (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    /**
     * 判断并更新UI模式，返回是否发生变化。
     * 首次调用只初始化基线并返回 false。
     */
    fun uiModeChangedSinceLast(context: Context): Boolean {
        val currentMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (lastUiMode == null) {
            lastUiMode = currentMode
        }
        val changed = (lastUiMode == null || lastUiMode != currentMode)
        lastUiMode = currentMode
        return changed
    }

    fun updateUiMode(newConfig: Configuration) {
        lastUiMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * Follows the same steps as uiModeChangedSinceLast. For example, with a baseline of NIGHT_NO
     * and the context now at NIGHT_YES, it returns true and moves the baseline, so an immediate
     * second call returns false.
     */
    fun uiModeChanged(context: Context): Boolean {
        val currentMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (lastUiMode == null) {
            lastUiMode = currentMode
        }
        val changed = (lastUiMode == null || lastUiMode != currentMode)
        lastUiMode = currentMode
        return changed
    }

}
