package subtitle

import android.content.Context
import android.content.res.Configuration
import app.proxy.ServiceInterface

/**
 * The subtitle module's service side: start, stop and close the live subtitles and follow
 * configuration changes.
 */
interface ServiceCallback : ServiceInterface {
    fun stopService()
    fun hideCard()
    fun closeSubtitle(context: Context)
    fun closeSubtitleSelf(context: Context, immediately: Boolean, closeResult: ((Boolean) -> Unit)?)
    fun isShowing(): Boolean
    fun onConfigurationChanged(cfg: Configuration?)
    fun isShowOnDestroy(): Boolean
    fun startService(applicationContext: Context)
    fun destroy()
    fun setFullScreen(isFullScreen: Boolean)
    fun onResolutionChange()
    fun serviceCallbackOnStart()
    fun attachContext(context: Context)
    fun detachContext()

    /** After the audio-permission dialog of a global record that could not start, the service that hosts it closes. */
    fun onPermissionResult(context: Context) = closeSubtitleSelf(context, true, null)
}
