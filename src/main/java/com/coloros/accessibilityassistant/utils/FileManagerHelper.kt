/*
 * Opens the recordings and documents folders in a file manager and writes text files to shared
 * storage. Each open method first sends an explicit intent to the file manager package. When
 * startActivity throws, for example because no app handles the intent, it falls back to the system
 * document picker aimed at the same folder. Writing either goes straight through a FileProvider
 * uri or starts a create-document picker whose result arrives in the fragment's onActivityResult.
 * Both directory paths are computed once, on first use.
 */
package com.coloros.accessibilityassistant.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.BufferedWriter
import java.io.File
import java.io.OutputStream
import java.io.OutputStreamWriter

object FileManagerHelper {

    /**
     * Lazy, so the first read fixes the path for the rest of the process. Unlike documentsDir,
     * this path ends with a slash.
     */
    val recordingsDir: String by lazy {
        Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC
        ).absolutePath + "/Recordings/"
    }

    val documentsDir: String by lazy {
        Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS
        ).absolutePath
    }

    /**
     * Throws when no activity handles the intent, and openDocument relies on that throw to choose
     * its fallback. A null context does nothing and throws nothing. The path is recomputed here
     * with the same call that documentsDir uses.
     */
    private fun openWithFileManager(context: Context?) {
        AppLog.debug("FileManager", "openWithFileManager")
        val filepath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS
        ).absolutePath
        val intent = Intent()
        intent.action = "oppo.filemanager.intent.action.BROWSER_FILE"
        intent.putExtra("CurrentDir", filepath).setPackage("com.coloros.filemanager")
        context?.startActivity(intent)
    }

    /**
     * 先尝试用文件管理打开文档目录，失败时改用SAF方式
     */
    fun openDocument(activity: Activity?, uri: Uri?) {
        // Only a throw leads to the picker. With a null activity, neither path does anything.
        try {
            openWithFileManager(activity)
        } catch (e: Throwable) {
            AppLog.error("FileManager", "openDocument:${e.message}")
            openWithMediaStore(activity, uri)
        }
    }

    fun openRecordFileDir(activity: Activity?) {
        try {
            AppLog.debug("FileManager", "openRecordFileDirByFileManager")
            val intent = Intent()
            intent.action = "oplus.intent.action.filemanager.BROWSER_FILE"
            intent.putExtra("CurrentDir", recordingsDir).setPackage("com.coloros.filemanager")
            activity?.startActivity(intent)
        } catch (e: Throwable) {
            AppLog.error("FileManager", "openRecordFileDirByFileManager:${e.message}")
            // The fallback opens the system picker at the same recordings folder.
            openRecordFileDirByOrigin(activity)
        }
    }

    fun openRecordFileDirByOrigin(activity: Activity?) {
        AppLog.debug("FileManager", "openRecordFileDirByOriginFileManager")
        try {
            // Builds an external-storage document id from the absolute path. For
            // /storage/emulated/0/Music/Recordings/, the prefix is stripped and the slashes are
            // encoded, giving primary:Music%2FRecordings%2F. A path on any other volume keeps its
            // full prefix.
            val uri: Uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:${
                recordingsDir.replace("/storage/emulated/0/", "")
                    .replace("/", "%2F")
            }")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            activity?.startActivity(intent)
        } catch (e: Throwable) {
            // Failures here are only logged; there is no further fallback.
            AppLog.error("FileManager", "openRecordFileDirByOriginFileManager:${e.message}")
        }
    }

    /**
     * 用文件管理打开文档目录，失败时改用SAF方式
     */
    fun openSummaryFileDir(activity: Activity?) {
        try {
            AppLog.debug("FileManager", "openSummaryFileDir")
            val intent = Intent()
            intent.action = "oplus.intent.action.filemanager.BROWSER_FILE"
            intent.putExtra("CurrentDir", documentsDir).setPackage("com.coloros.filemanager")
            activity?.startActivity(intent)
        } catch (e: Throwable) {
            AppLog.error("FileManager", "openSummaryFileDir:${e.message}")
            openSummaryFileDirByOrigin(activity)
        }
    }

    fun openSummaryFileDirByOrigin(activity: Activity?) {
        AppLog.debug("FileManager", "openSummaryFileDirByOriginFileManager")
        try {
            // Uses the same id scheme as the recordings uri, so /storage/emulated/0/Documents
            // becomes primary:Documents.
            val uri: Uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:${
                documentsDir.replace("/storage/emulated/0/", "")
                    .replace("/", "%2F")
            }")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            activity?.startActivity(intent)
        } catch (e: Throwable) {
            AppLog.error("FileManager", "openSummaryFileDirByOriginFileManager:${e.message}")
        }
    }

    /**
     * Opens the picker for plain-text files, starting at uri. The choice is delivered to the
     * activity's onActivityResult with request code 65535.
     */
    fun openWithMediaStore(activity: Activity?, uri: Uri?) {
        AppLog.debug("FileManager", "openWithMediaStore")
        val intent: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
        }

        activity?.startActivityForResult(intent, 65535)
    }

    /**
     * Opens the uri with the resolver's default write mode and writes fileContent as UTF-8. A null
     * context skips everything, and exceptions from opening or writing reach the caller.
     */
    fun writeFileWithUri(context: Context?, uri: Uri, fileContent: String) {
        AppLog.debug("FileManager", "writeFileWithUri")
        context?.let {
            val contentResolver = it.applicationContext.contentResolver
            val stream: OutputStream? = contentResolver?.openOutputStream(uri)
            stream.use { os ->
                val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                writer.write(fileContent)
                writer.flush()
                writer.close()
                os?.close()
            }
        }
    }

    /**
     * 使用 FileProvider 将文件写入外部公共文档目录
     */
    fun writeWithFileProvider(context: Context?, fileName: String, fileContent: String) {
        AppLog.debug("FileManager", "writeWithFileProvider")
        context?.apply {
            val applicationContext = context.applicationContext
            val directory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)?.absolutePath
            directory?.apply {
                // The target sits directly in the public Documents directory under fileName; no
                // directory is created here.
                val file: File = File(File(this), fileName)
                // The authority must match a FileProvider declared in the manifest, and that
                // provider's paths must cover the Documents directory, or getUriForFile throws
                // IllegalArgumentException.
                val uri: Uri = FileProvider.getUriForFile(
                    applicationContext,
                    "com.coloros.accessibilityassistant.fileprovider",
                    file
                )
                writeFileWithUri(context, uri, fileContent)
            }
        }
    }

    /**
     * 使用 CreateDocument() 实现文件创建
     * 并使用 MediaStore.Downloads.EXTERNAL_CONTENT_URI 作为初始存储目录
     */
    fun writeWithMediaStore(fragment: Fragment?, fileName: String) {
        AppLog.debug("FileManager", "writeWithMediaStore")
        val intent: Intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, fileName)
            // The initial location is only a hint to the picker, which the user can leave.
            putExtra(
                DocumentsContract.EXTRA_INITIAL_URI,
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            )
        }
        // The uri of the created document is delivered to the fragment's onActivityResult with
        // request code 255. A null fragment does nothing.
        fragment?.startActivityForResult(intent, 255)
    }
}
