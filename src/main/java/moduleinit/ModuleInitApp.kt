package moduleinit

import com.coloros.accessibilityassistant.fluid.router.FluidModule
import com.coloros.accessibilityassistant.router.RouterMap
import com.coloros.accessibilityassistant.speech.router.SpeechModule
import com.coloros.accessibilityassistant.subtitle.router.SubtitleModule
import com.coloros.accessibilityassistant.subtitle.settings.router.SettingsModule
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Module initialisation at application start: registers the subtitle, speech, settings and fluid
 * modules with RouterMap, so that their routers (SubtitleImplRouter, SpeechImplRouter ...) find
 * them. The summary and kit runtime modules register themselves (SummaryApp, KitRuntimeApp).
 */
object ModuleInitApp {

    private const val TAG = "ModuleInitApp"

    fun onCreate() {
        AppLog.info(TAG, "onCreate")
        registerRouter()
    }

    fun registerRouter() {
        RouterMap.registerSubtitle(SubtitleModule::class.java)
        RouterMap.registerSpeech(SpeechModule::class.java)
        RouterMap.registerSettings(SettingsModule::class.java)
        RouterMap.registerFluid(FluidModule::class.java)
        AppLog.info(TAG, "registerRouterImpl")
    }
}
