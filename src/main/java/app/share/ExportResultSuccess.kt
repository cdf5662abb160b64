/*
 * Successful file export with its file type, optional Uri and tip text.
 */
package app.share

import android.net.Uri

data class ExportResultSuccess(
    val fileType : String,
    val uri: Uri?,
    val tips: String
    ) : ExportResult()
