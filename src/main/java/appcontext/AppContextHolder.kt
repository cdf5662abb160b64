package appcontext

import android.content.Context
import com.coloros.accessibilityassistant.AccessibilityApplication

/**
 * The application context for code that is handed none; set when the application attaches.
 */
object AppContextHolder {
    @JvmStatic
    val context: Context
        get() = AccessibilityApplication.sContext

    @JvmStatic
    fun get(): Context = context

    @JvmStatic
    fun getApplicationContext(): Context = context.applicationContext ?: context
}
