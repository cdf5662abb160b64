/*
 * Helpers for the notes export folder under public Downloads, and for exposing a file through
 * FileProvider with read and write access granted to a fixed external package.
 */
package notes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File

object NotesFileUtil {

    @JvmStatic
    fun getNotesDirectory(): String {
        val documentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The result ends with a separator, so callers can append a file name directly.
        return documentDir.absolutePath + File.separator + "Notes/"
    }

    @JvmStatic
    fun grantFileUri(context: Context, file: String?, authority: String): Uri {
        // File(String) throws NullPointerException when file is null.
        val filePath = File(file)
        val fileUri = FileProvider.getUriForFile(context, authority, filePath)
        context.grantUriPermission("com.oplus.aiunit", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return fileUri
    }
}
