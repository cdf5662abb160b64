package com.coloros.accessibilityassistant.utils

import android.content.Intent
import android.net.Uri
import com.coloros.accessibilityassistant.AccessibilityApplication

/**
 * Content uris of the record summary's files (the app's FileProvider) and their read grants to
 * the notes app and the AI unit.
 */
object UriUtils {

    private const val TAG = "UriUtils"

    /** The FileProvider uri of the file; null when the path is outside the provider's paths. */
    fun toUri(path: String): Uri? = NoteUtils.getFileUri(path)

    /** Lets the notes app read the uri. */
    fun grantRead(uri: Uri?) {
        NoteUtils.grantNotePermission(uri)
    }

    /** Lets the given package read the uri. */
    fun grantTo(uri: Uri?, packageName: String) {
        NoteUtils.grantNotePermission(uri, packageName)
    }

    /** Takes back every read grant of the uri; a null uri is ignored. */
    fun revoke(uri: Uri?) {
        uri ?: return
        runCatching {
            AccessibilityApplication.sContext.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.onFailure {
            AppLog.error(TAG, "revoke error ${it.message}")
        }
    }
}
