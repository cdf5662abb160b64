package com.coloros.accessibilityassistant.utils

import android.content.Intent
import android.net.Uri
import com.coloros.accessibilityassistant.AccessibilityApplication

/**
 * File-provider uris for saved audio and notes, and their read grants (Notes by default).
 */
object UriUtils {
    fun toUri(path: String): Uri? = NoteUtils.getFileUri(path)

    fun grantRead(uri: Uri?) = NoteUtils.grantNotePermission(uri)

    fun grantTo(uri: Uri?, packageName: String) = NoteUtils.grantNotePermission(uri, packageName)

    fun revoke(uri: Uri?) {
        uri?.let { AccessibilityApplication.sContext.revokeUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    }
}
