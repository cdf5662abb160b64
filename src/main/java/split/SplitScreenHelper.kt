package split

import android.app.ActivityTaskManager
import appcontext.AppContextHolder

/**
 * Whether this device can show apps side by side in split screen at all.
 */
object SplitScreenHelper {
    @JvmStatic
    fun isSupported(): Boolean = runCatching {
        ActivityTaskManager.supportsSplitScreenMultiWindow(AppContextHolder.context)
    }.getOrDefault(false)
}
