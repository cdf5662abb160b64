/*
 * Saves a Base64 data string as a new file in the shared Documents collection through MediaStore.
 * It strips everything up to the base64 marker and decodes the rest. It then inserts a row with
 * the name, MIME type and relative path, and streams the bytes into that row's uri.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.OutputStream

object PdfFileSaver {
    @JvmStatic
    fun saveBase64AsPdf(
            context: Context,
            fileType: String,
            data: String,
            fileName: String
    ): Uri? {
        LogUtils.d("Base64ToPdf", "fileType:$fileType,fileName:${fileName.length}")
        val pdfBytes = Base64Utils.decodeBase64(Base64Utils.extractBase64Payload(data))

        val resolver = context.contentResolver

        val values = ContentValues().apply {
            put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Files.FileColumns.MIME_TYPE, fileType)
            put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
        }

        val collection = MediaStore.Files.getContentUri("external_primary")
        // The row exists from here on, so any write failure below deletes it before returning
        // null.
        val uri = resolver.insert(collection, values)
        if (uri != null) {
            try {
                LogUtils.d("Base64ToPdf", "start save file")
                val output: OutputStream? = resolver.openOutputStream(uri)
                // A null decode result makes the write throw, which sends control to the catch
                // that removes the row.
                output?.use { os ->
                    os.write(pdfBytes)
                    os.close()
                    LogUtils.d("Base64ToPdf", "save file success")
                }
            } catch (e: Throwable) {
                LogUtils.d("Base64ToPdf", "save file failed:" + e.message)
                runCatching { resolver.delete(uri, null, null) }
                return null
            }

        }
        // Null when the insert or the write fails. Otherwise this is the new entry's uri.
        return uri
    }
}
