package qtranslate

import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Start hook of the quick-translate module. The tree holds no part of that module (nothing else
 * names it), so there is nothing to register; the hook only records that it ran.
 */
object QuickTranslateApp {

    private const val TAG = "QuickTranslateApp"

    fun onCreate() {
        AppLog.info(TAG, "onCreate")
    }
}
