/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.util.UnzipUtils: unpacks
 * the first entry of a zipped config next to it (java.util.zip does the work).
 */
package com.heytap.nearx.tangramconfig.util

import java.io.File
import java.util.zip.ZipInputStream

object UnzipUtils {
    /** The unpacked file, or null when the archive holds no file or cannot be read. */
    @JvmStatic
    fun unAFileZip(file: File): File? = runCatching {
        ZipInputStream(file.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null && entry.isDirectory) {
                entry = zip.nextEntry
            }
            entry ?: return null
            val out = File(file.parentFile, file.name + ".unzip")
            out.outputStream().use { zip.copyTo(it) }
            out
        }
    }.getOrNull()
}
