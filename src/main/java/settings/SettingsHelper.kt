package settings

import android.content.Context
import android.provider.Settings

/**
 * Reads the system's secure settings for a given user.
 */
object SettingsHelper {
    @JvmStatic
    fun getInt(context: Context, name: String, def: Int, userId: Int): Int =
        Settings.Secure.getIntForUser(context.contentResolver, name, def, userId)
}
