package componentinit

import com.coloros.accessibilityassistant.utils.AppLog
import speech.SpeechImplRouter
import subtitle.SubtitleImplRouter

/**
 * Component initialisation at application start, after ModuleInitApp has registered the modules:
 * creates the subtitle and speech routers, which load their registered modules on creation.
 */
object ComponentInitApp {

    private const val TAG = "ComponentInitApp"

    fun onCreate() {
        AppLog.info(TAG, "onCreate")
        SubtitleImplRouter.instance
        SpeechImplRouter.instance
    }
}
