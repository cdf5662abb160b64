package split

import android.app.ActivityTaskManager
import android.hardware.display.DisplayManager
import android.view.Display
import appcontext.AppContextHolder

/**
 * Whether this device can show apps side by side in split screen at all.
 */
object SplitScreenHelper {
    @JvmStatic
    fun isSupported(): Boolean = runCatching {
        // The check measures the screen, so it asks with a context tied to the default display.
        val context = AppContextHolder.context
        val display = context.getSystemService(DisplayManager::class.java).getDisplay(Display.DEFAULT_DISPLAY)
        ActivityTaskManager.supportsSplitScreenMultiWindow(context.createDisplayContext(display))
    }.getOrDefault(false)
}
