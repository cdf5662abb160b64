package multiwindow

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.view.WindowManager
import com.coloros.accessibilityassistant.utils.AppLog
import split.SplitScreenHelper

/**
 * Starts an activity in split screen beside the app in front.
 */
object MultiWindowUtils {
    private const val TAG = "MultiWindowUtils"

    /** Position 0 puts the activity in the first half (top, or left in landscape), any other the second. */
    private const val POSITION_FIRST = 0

    /**
     * Returns false when the device has no split screen or the start fails.
     */
    @JvmStatic
    fun launchInSplitScreen(context: Context, intent: Intent, position: Int): Boolean {
        if (!SplitScreenHelper.isSupported()) {
            AppLog.debug(TAG, "launchInSplitScreen: split screen not supported")
            return false
        }
        return runCatching {
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            val bounds = Rect(context.getSystemService(WindowManager::class.java).currentWindowMetrics.bounds)
            val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            if (landscape) {
                if (position == POSITION_FIRST) bounds.right = bounds.centerX() else bounds.left = bounds.centerX()
            } else {
                if (position == POSITION_FIRST) bounds.bottom = bounds.centerY() else bounds.top = bounds.centerY()
            }
            context.startActivity(intent, ActivityOptions.makeBasic().setLaunchBounds(bounds).toBundle())
            true
        }.onFailure {
            AppLog.error(TAG, "launchInSplitScreen: ${it.message}")
        }.getOrDefault(false)
    }
}
