package core

import android.app.Activity
import com.coloros.accessibilityassistant.aikit.common.utils.StatusBarUtil

/**
 * Sets up a screen's window once it is created.
 */
object ActivityHelper {
    /**
     * With transparentStatusBar the content is laid out under a transparent status bar whose icons
     * follow the day or night theme.
     */
    @JvmStatic
    fun setupActivity(activity: Activity, transparentStatusBar: Boolean) {
        if (transparentStatusBar) {
            StatusBarUtil.setStatusBarTransparent(activity)
        }
    }
}
