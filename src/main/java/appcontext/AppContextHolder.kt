package appcontext

import android.content.Context
var TODO_TEMP: Context? = null

/**
 * The application context for code that is handed none; set when the application attaches.
 */
object AppContextHolder {
    @JvmStatic
    val context: Context
        get() = TODO_TEMP!!

    @JvmStatic
    fun get(): Context = context

    @JvmStatic
    fun getApplicationContext(): Context = context.applicationContext ?: context
}
